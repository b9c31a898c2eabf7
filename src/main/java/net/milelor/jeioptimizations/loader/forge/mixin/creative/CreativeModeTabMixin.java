/*
 * Wraps CreativeModeTab.buildContents so that a tab can skip rebuilding. At entry,
 * CreativeTabs.reusable receives whether the tab is a CATEGORY tab, the parameters of the last
 * completed build, whether that build read permissions, and the requested parameters; if it
 * returns true, the build is canceled and the tab keeps its existing contents. Otherwise the start
 * is marked and timed, and at return the tab records its results and reports the elapsed
 * nanoseconds.
 */
package net.milelor.jeioptimizations.loader.forge.mixin.creative;

import net.milelor.jeioptimizations.client.CreativeTabs;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeTab.class)
public abstract class CreativeModeTabMixin {
    @Unique
    private CreativeModeTab.ItemDisplayParameters jeioptimizations$builtWith;

    @Unique
    private boolean jeioptimizations$readPermissions;

    @Unique
    private long jeioptimizations$started;

    @Shadow
    public abstract CreativeModeTab.Type getType();

    @Inject(
            method = "buildContents",
            at = @At("HEAD"),
            cancellable = true
    )
    private void jeioptimizations$keep(CreativeModeTab.ItemDisplayParameters wanted, CallbackInfo ci) {
        // On a tab's first build, builtWith is null and readPermissions is false.
        if (CreativeTabs.reusable(getType() == CreativeModeTab.Type.CATEGORY, jeioptimizations$builtWith, jeioptimizations$readPermissions, wanted)) {
            ci.cancel();
            return;
        }

        // buildStarted and buildEnded bracket the build, so hasPermissions reads reported during
        // it fall between them.
        CreativeTabs.buildStarted();
        jeioptimizations$started = System.nanoTime();
    }

    @Inject(
            method = "buildContents",
            at = @At("RETURN")
    )
    private void jeioptimizations$built(CreativeModeTab.ItemDisplayParameters wanted, CallbackInfo ci) {
        // A RETURN injection does not run if buildContents throws, so the fields then keep the
        // previous build's values.
        jeioptimizations$readPermissions = CreativeTabs.buildEnded();
        jeioptimizations$builtWith = wanted;
        CreativeTabs.tabBuilt((CreativeModeTab) (Object) this, System.nanoTime() - jeioptimizations$started);
    }
}

/*
 * Hooks the start and end of one creative tab's content build. At the start, CreativeTabs decides
 * from the stored parameters and permissions flag whether the existing contents still serve the
 * wanted parameters. If they do, the build is cancelled. Otherwise the build is marked as started
 * and timed. At the end, the parameters and what the build read are stored for the next check, and
 * the build time is reported.
 */
package net.milelor.jeioptimizations.loader.neoforge.mixin.creative;

import net.milelor.jeioptimizations.client.CreativeTabs;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reuse a tab's contents when CreativeTabs says they are still valid
 * for the wanted parameters, rebuild otherwise. */
@Mixin(CreativeModeTab.class)
public abstract class CreativeModeTabMixin {

    @Shadow
    public abstract CreativeModeTab.Type getType();

    /**
     * Null until this tab's first build completes, and passed to reusable as is.
     */
    @Unique
    private CreativeModeTab.ItemDisplayParameters jeioptimizations$builtWith;

    // Did the latest build read the permissions flag?
    @Unique
    private boolean jeioptimizations$readPermissions;

    /**
     * Meaningful only between the start and end of the same build.
     */
    @Unique
    private long jeioptimizations$started;

    @Inject(method = "buildContents", at = @At("HEAD"), cancellable = true)
    private void jeioptimizations$keep(CreativeModeTab.ItemDisplayParameters wanted, CallbackInfo ci) {
        boolean category = getType() == CreativeModeTab.Type.CATEGORY;
        if (CreativeTabs.reusable(category, jeioptimizations$builtWith, jeioptimizations$readPermissions, wanted)) {
            // Cancelling skips the whole method, so the return hook does not run and the stored
            // fields keep describing the earlier build.
            ci.cancel();
            return;
        }
        CreativeTabs.buildStarted();
        jeioptimizations$started = System.nanoTime();
    }

    @Inject(method = "buildContents", at = @At("RETURN"))
    private void jeioptimizations$built(CreativeModeTab.ItemDisplayParameters wanted, CallbackInfo ci) {
        // Pairs with buildStarted above.
        jeioptimizations$readPermissions = CreativeTabs.buildEnded();
        jeioptimizations$builtWith = wanted;
        // Elapsed time in nanoseconds, e.g. a start of 1,000 and an end of 251,000 report 250,000.
        CreativeTabs.tabBuilt((CreativeModeTab) (Object) this, System.nanoTime() - jeioptimizations$started);
    }
}

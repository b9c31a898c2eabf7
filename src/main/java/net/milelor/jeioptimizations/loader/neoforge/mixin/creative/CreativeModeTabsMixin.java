/*
 * Brackets the pass that rebuilds every creative tab with one rebuildStarted and rebuildEnded
 * call. The per-tab builds seen by the tab mixin then fall inside a single start and end pair.
 */
package net.milelor.jeioptimizations.loader.neoforge.mixin.creative;

import net.milelor.jeioptimizations.client.CreativeTabs;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Wrap the whole tabs rebuild, not each tab. */
@Mixin(CreativeModeTabs.class)
public abstract class CreativeModeTabsMixin {

    /**
     * Runs before any tab in the pass is built.
     */
    @Inject(method = "buildAllTabContents", at = @At("HEAD"))
    private static void jeioptimizations$rebuildStarted(CreativeModeTab.ItemDisplayParameters parameters, CallbackInfo ci) {
        CreativeTabs.rebuildStarted();
    }

    /**
     * A RETURN hook fires only when the method returns normally.
     */
    @Inject(method = "buildAllTabContents", at = @At("RETURN"))
    private static void jeioptimizations$rebuildEnded(CreativeModeTab.ItemDisplayParameters parameters, CallbackInfo ci) {
        CreativeTabs.rebuildEnded();
    }
}

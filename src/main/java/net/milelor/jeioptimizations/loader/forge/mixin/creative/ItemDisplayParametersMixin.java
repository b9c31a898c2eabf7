/*
 * Calls CreativeTabs.permissionsRead at the start of every ItemDisplayParameters.hasPermissions
 * call, leaving its result unchanged. Calls that happen during a tab build fall between the
 * buildStarted and buildEnded calls in CreativeModeTabMixin.
 */
package net.milelor.jeioptimizations.loader.forge.mixin.creative;

import net.milelor.jeioptimizations.client.CreativeTabs;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CreativeModeTab.ItemDisplayParameters.class)
public abstract class ItemDisplayParametersMixin {
    @Inject(
            method = "hasPermissions",
            at = @At("HEAD")
    )
    private void jeioptimizations$read(CallbackInfoReturnable<Boolean> cir) {
        CreativeTabs.permissionsRead();
    }
}

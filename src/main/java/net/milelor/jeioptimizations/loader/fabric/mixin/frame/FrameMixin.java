package net.milelor.jeioptimizations.loader.fabric.mixin.frame;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.minecraft.client.Minecraft;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fabric has no frame event: steps the load at the start of each rendered frame.
 */
@Mixin(Minecraft.class)
public abstract class FrameMixin {
    @Inject(method = "runTick", at = @At("HEAD"))
    private void jeioptimizations$frame(boolean tick, CallbackInfo ci) {
        JeiOptimizations.frame();
    }
}

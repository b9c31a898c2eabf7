/*
 * Forwards the start and end of each timed plugin call in PluginCallerTimer to the shared
 * JeiOptimizations.TIMES recorder, so its own timing runs alongside the timer's.
 */
package net.milelor.jeioptimizations.mixin;

import mezz.jei.library.load.PluginCallerTimer;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PluginCallerTimer.class, remap = false)
public abstract class PluginCallerTimerMixin {

    @Inject(method = "begin", at = @At("HEAD"))
    private void jeioptimizations$begin(String title, Identifier pluginUid, CallbackInfo ci) {
        // The plugin identifier is handed over in its string form, together with the title of the
        // step being timed.
        JeiOptimizations.TIMES.begin(title, pluginUid.toString());
    }

    @Inject(method = "end", at = @At("HEAD"))
    private void jeioptimizations$end(CallbackInfo ci) {
        // Injected at the head, so TIMES closes its span before the original end code runs.
        JeiOptimizations.TIMES.end();
    }
}

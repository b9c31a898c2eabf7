/*
 * Brackets every JEI start call with calls into Load: Load.begin runs at entry and
 * Load.startReturned after start returns normally.
 */
package net.milelor.jeioptimizations.jei7.mixin;

import mezz.jei.startup.JeiStarter;

import net.milelor.jeioptimizations.jei7.Load;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JeiStarter.class, remap = false)
public abstract class JeiStarterMixin {

	@Inject(method="start", at = @At("HEAD"))
	private void jeioptimizations$begin(CallbackInfo ci) {
		Load.begin();
	}

	@Inject(method="start", at = @At("RETURN"))
	private void jeioptimizations$returned(CallbackInfo ci) {
		// RETURN injects only at normal returns, so this call is skipped if start throws.
		Load.startReturned();
	}

}

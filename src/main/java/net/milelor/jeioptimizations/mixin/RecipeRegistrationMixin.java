/*
 * Hooks RecipeRegistration in two places: when its construction finishes, and at the start of each
 * addRecipes call, which an active RecipeBuffer can take over.
 */
package net.milelor.jeioptimizations.mixin;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.library.load.registration.RecipeRegistration;

import net.milelor.jeioptimizations.jei.Load;
import net.milelor.jeioptimizations.jei.RecipeBuffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports each new registration, and sends its recipes to the active buffer instead of the manager.
 */
@Mixin(value = RecipeRegistration.class, remap = false)
public abstract class RecipeRegistrationMixin {

    @Inject(method = "<init>", at = @At("RETURN"))
    private void jeioptimizations$capture(CallbackInfo ci) {
        // Injected at RETURN so Load receives the registration only after its constructor has
        // finished; the cast through Object is needed because the mixin class is not a subtype of
        // the target at compile time.
        Load.registrationCreated((RecipeRegistration) (Object) this);
    }

    @Inject(method = "addRecipes", at = @At("HEAD"), cancellable = true)
    private <T> void jeioptimizations$buffer(IRecipeType<T> type, List<T> recipes, CallbackInfo ci) {
        RecipeBuffer buffer = RecipeBuffer.active();
        // With no active buffer the call falls through and the original addRecipes runs as usual;
        // cancelling otherwise keeps the same recipes from also reaching the manager.
        if (buffer != null) {
            buffer.add(type, recipes);
            ci.cancel();
        }
    }
}

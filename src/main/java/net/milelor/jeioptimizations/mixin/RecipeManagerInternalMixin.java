package net.milelor.jeioptimizations.mixin;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.library.recipes.RecipeManagerInternal;

import net.milelor.jeioptimizations.jei.RecipeBuffer;
import net.minecraft.util.context.ContextMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Catches recipes added to the manager directly, past the registration, while a buffer is active,
 * and marks the buffer as bypassed.
 */
@Mixin(value = RecipeManagerInternal.class, remap = false)
public abstract class RecipeManagerInternalMixin {

    @Inject(method = "addRecipes", at = @At("HEAD"), cancellable = true)
    private <T> void jeioptimizations$bypass(IRecipeType<T> type, List<T> recipes, ContextMap context, CallbackInfo ci) {
        RecipeBuffer buffer = RecipeBuffer.active();
        if (buffer == null) {
            return;
        }

        buffer.add(type, recipes);
        buffer.bypassed = true;
        ci.cancel();
    }
}

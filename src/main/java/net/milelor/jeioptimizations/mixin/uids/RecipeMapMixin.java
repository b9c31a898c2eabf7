/*
 * Short-circuits RecipeMap's ingredient uid lookup with a uid already held by Precompute, so JEI
 * skips its own computation for that ingredient.
 */
package net.milelor.jeioptimizations.mixin.uids;

import mezz.jei.api.ingredients.ITypedIngredient;

import net.milelor.jeioptimizations.jei.Precompute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Returns the uid precomputed by {@link Precompute} for {@code RecipeMap}'s ingredient uid
 * lookups when one is available.
 */
@Pseudo
@Mixin(targets = "mezz.jei.library.recipes.collect.RecipeMap", remap = false)
public abstract class RecipeMapMixin {

    @Inject(method = "getIngredientUid", at = @At("HEAD"), cancellable = true)
    private void jeioptimizations$uid(ITypedIngredient<?> ingredient, CallbackInfoReturnable<Object> cir) {
        Object uid = Precompute.uid(ingredient);
        // A null result means nothing was precomputed, so the callback is left alone and JEI's own
        // method body runs; otherwise setting the return value cancels it.
        if (uid != null) cir.setReturnValue(uid);
    }
}

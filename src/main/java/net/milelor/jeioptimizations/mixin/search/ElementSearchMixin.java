package net.milelor.jeioptimizations.mixin.search;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.gui.search.ElementSearch;

import net.milelor.jeioptimizations.jei.SearchBuild;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link SearchBuild} answer JEI's {@code ElementSearch} uid lookups.
 */
@Mixin(value = ElementSearch.class, remap = false)
public abstract class ElementSearchMixin {

    /**
     * Returns the uid served by {@link SearchBuild} when it has one; otherwise JEI computes it.
     */
    @Inject(method = "getUid", at = @At("HEAD"), cancellable = true)
    private static void jeioptimizations$servedUid(ITypedIngredient<?> typedIngredient,
            IIngredientManager ingredientManager, CallbackInfoReturnable<Object> cir) {
        Object uid = SearchBuild.servedUid(typedIngredient);
        if (uid != null) cir.setReturnValue(uid);
    }
}

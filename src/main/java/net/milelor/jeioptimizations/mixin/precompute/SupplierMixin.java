/*
 * Replaces the three-argument supplier lookup inside RecipeManagerInternal.addRecipe. Each added
 * recipe takes a precomputed supplier when Precompute has one, and otherwise falls back to
 * Fingerprints rather than to JEI's helper.
 */
package net.milelor.jeioptimizations.mixin.precompute;

import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.ingredients.RecipeIngredientSupplier;
import mezz.jei.library.recipes.RecipeManagerInternal;

import net.milelor.jeioptimizations.jei.Fingerprints;
import net.milelor.jeioptimizations.jei.Precompute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Per-recipe precompute: replace JEI's supplier lookup with a precomputed supplier or the
 * memo in {@link Fingerprints}.
 */
@Mixin(value = RecipeManagerInternal.class, remap = false)
public abstract class SupplierMixin {

    /**
     * The full descriptor pins this redirect to the (Object, IRecipeCategory, IIngredientManager)
     * overload, so it does not take the call with a role set that the twin handles.
     */
    @Redirect(
            method = "addRecipe",
            at = @At(
                    value = "INVOKE",
                    target = "Lmezz/jei/library/util/IngredientSupplierHelper;getIngredientSupplier(Ljava/lang/Object;Lmezz/jei/api/recipe/category/IRecipeCategory;Lmezz/jei/api/runtime/IIngredientManager;)Lmezz/jei/library/ingredients/RecipeIngredientSupplier;"))
    private static <T> RecipeIngredientSupplier jeioptimizations$supplier(
            T recipe, IRecipeCategory<T> category, IIngredientManager ingredients) {
        // Consult the precomputed supplier first; on a miss fall through to Fingerprints.
        RecipeIngredientSupplier made = (RecipeIngredientSupplier) Precompute.take(recipe, category);
        // Both results are cast to JEI's supplier type, since neither call is declared to return
        // it. A null from take counts as a miss.
        return made != null ? made : (RecipeIngredientSupplier) Fingerprints.supplier(recipe, category, ingredients);
    }
}

/*
 * Redirects the role-set overload of the supplier lookup in RecipeManagerInternal.addRecipe. The
 * focus roles are handed to Precompute first, then a precomputed supplier is used if present, else
 * one from Fingerprints.
 */
package net.milelor.jeioptimizations.mixin.precompute;

import java.util.Set;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.ingredients.RecipeIngredientSupplier;
import mezz.jei.library.recipes.RecipeManagerInternal;

import net.milelor.jeioptimizations.jei.Fingerprints;
import net.milelor.jeioptimizations.jei.Precompute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Twin of {@link SupplierMixin} for the overload that takes a role set. */
@Mixin(value = RecipeManagerInternal.class, remap = false)
public abstract class SupplierRolesMixin {

    /**
     * The descriptor ending in Set selects only the four-argument overload. The static handler
     * must mirror those four arguments.
     */
    @Redirect(
            method = "addRecipe",
            at = @At(
                    value = "INVOKE",
                    target = "Lmezz/jei/library/util/IngredientSupplierHelper;getIngredientSupplier(Ljava/lang/Object;Lmezz/jei/api/recipe/category/IRecipeCategory;Lmezz/jei/api/runtime/IIngredientManager;Ljava/util/Set;)Lmezz/jei/library/ingredients/RecipeIngredientSupplier;"))
    private static <T> RecipeIngredientSupplier jeioptimizations$supplier(
            T recipe, IRecipeCategory<T> category, IIngredientManager ingredients, Set<RecipeIngredientRole> focusRoles) {
        // Same as SupplierMixin, after reporting the role set.
        Precompute.seeRoles(focusRoles);
        // seeRoles runs before take, so the role set is reported on every call, hits included.
        RecipeIngredientSupplier made = (RecipeIngredientSupplier) Precompute.take(recipe, category);
        // focusRoles is not forwarded here: the fallback calls the same three-argument
        // Fingerprints.supplier as SupplierMixin.
        return made != null ? made : (RecipeIngredientSupplier) Fingerprints.supplier(recipe, category, ingredients);
    }
}

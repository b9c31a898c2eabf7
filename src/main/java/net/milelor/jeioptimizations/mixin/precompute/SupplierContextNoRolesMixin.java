/*
 * Redirects the ContextMap overload of the supplier lookup made inside
 * RecipeManagerInternal.addRecipe. Each added recipe first asks Precompute for a ready supplier,
 * and only on a miss builds one through JEI's own helper.
 */
package net.milelor.jeioptimizations.mixin.precompute;

import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.ingredients.IIngredientManagerInternal;
import mezz.jei.library.ingredients.RecipeIngredientSupplier;
import mezz.jei.library.recipes.RecipeManagerInternal;
import mezz.jei.library.util.IngredientSupplierHelper;

import net.milelor.jeioptimizations.jei.Precompute;
import net.minecraft.util.context.ContextMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Twin of {@link SupplierContextMixin} for the overload without a role set; the fallback calls
 * the matching {@link IngredientSupplierHelper#getIngredientSupplier} overload.
 */
@Mixin(value = RecipeManagerInternal.class, remap = false)
public abstract class SupplierContextNoRolesMixin {

    /**
     * Mixin needs this handler to be static and to take the redirected static call's arguments in
     * order. The target names only the method and gives no descriptor.
     */
    @Redirect(
            method = "addRecipe",
            at = @At(
                    value = "INVOKE",
                    target = "Lmezz/jei/library/util/IngredientSupplierHelper;getIngredientSupplier"))
    private static <T> RecipeIngredientSupplier jeioptimizations$supplier(
            T recipe, IRecipeCategory<T> category, IIngredientManagerInternal ingredients, ContextMap context) {
        RecipeIngredientSupplier made = (RecipeIngredientSupplier) Precompute.take(recipe, category);
        // A null from Precompute.take is a miss, and the context map then goes unchanged to JEI's
        // helper.
        return made != null ? made : IngredientSupplierHelper.getIngredientSupplier(recipe, category, ingredients, context);
    }
}

package net.milelor.jeioptimizations.mixin.precompute;

import java.util.Set;

import mezz.jei.api.recipe.RecipeIngredientRole;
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
 * Redirects the ingredient supplier lookup in {@code addRecipe}: a supplier already built by
 * {@link Precompute#take} is used when present, otherwise JEI's own
 * {@link IngredientSupplierHelper#getIngredientSupplier} runs. The role set is reported to
 * {@link Precompute#seeRoles} first.
 */
@Mixin(value = RecipeManagerInternal.class, remap = false)
public abstract class SupplierContextMixin {

    @Redirect(
            method = "addRecipe",
            at = @At(
                    value = "INVOKE",
                    target = "Lmezz/jei/library/util/IngredientSupplierHelper;getIngredientSupplier"))
    private static <T> RecipeIngredientSupplier jeioptimizations$supplier(
            T recipe,
            IRecipeCategory<T> category,
            IIngredientManagerInternal ingredients,
            ContextMap context,
            Set<RecipeIngredientRole> focusRoles) {
        Precompute.seeRoles(focusRoles);
        RecipeIngredientSupplier made = (RecipeIngredientSupplier) Precompute.take(recipe, category);
        return made != null ? made : IngredientSupplierHelper.getIngredientSupplier(recipe, category, ingredients, context, focusRoles);
    }
}

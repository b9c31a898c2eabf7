package net.milelor.jeioptimizations.mixin.precompute;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.util.IngredientSupplierHelper;

import net.milelor.jeioptimizations.core.HeldErrors;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Wraps {@code IRecipeCategory.setRecipe} inside
 * {@link IngredientSupplierHelper#getIngredientSupplier} so that an error thrown by a category's
 * layout is handed to {@link HeldErrors} instead of propagating, when {@link HeldErrors} accepts it.
 */
@Mixin(value = IngredientSupplierHelper.class, remap = false)
public abstract class LayoutErrorMixin {

    @Redirect(method = "getIngredientSupplier*",
            at = @At(value = "INVOKE",
                    target = "Lmezz/jei/api/recipe/category/IRecipeCategory;setRecipe"
                            + "(Lmezz/jei/api/gui/builder/IRecipeLayoutBuilder;Ljava/lang/Object;"
                            + "Lmezz/jei/api/recipe/IFocusGroup;)V"))
    private static <T> void jeioptimizations$setRecipe(IRecipeCategory<T> category,
            IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses) {
        try {
            category.setRecipe(builder, recipe, focuses);
        } catch (RuntimeException | LinkageError e) {
            // Rethrow unless HeldErrors takes the error.
            if (!HeldErrors.hold(e)) {
                throw e;
            }
        }
    }
}

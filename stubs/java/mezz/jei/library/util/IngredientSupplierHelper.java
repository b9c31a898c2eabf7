// Stand-in for JEI's IngredientSupplierHelper: lays a recipe out on a builder and keeps its slots as a supplier.
package mezz.jei.library.util;

import java.util.EnumSet;
import java.util.Set;

import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.gui.recipes.RecipeLayoutBuilder;
import mezz.jei.library.ingredients.IIngredientManagerInternal;
import mezz.jei.library.ingredients.RecipeIngredientSupplier;
import net.minecraft.util.context.ContextMap;

public final class IngredientSupplierHelper {
    private IngredientSupplierHelper() {
    }

    public static <T> RecipeIngredientSupplier getIngredientSupplier(T recipe, IRecipeCategory<T> category,
            IIngredientManagerInternal ingredientManager, ContextMap context, Set<RecipeIngredientRole> focusRoles) {
        RecipeLayoutBuilder builder = new RecipeLayoutBuilder(ingredientManager);
        category.setRecipe(builder, recipe, IFocusGroup.EMPTY);
        return builder.buildSupplier();
    }

    /** The same for every role. */
    public static <T> RecipeIngredientSupplier getIngredientSupplier(T recipe, IRecipeCategory<T> category,
            IIngredientManagerInternal ingredientManager, ContextMap context) {
        return getIngredientSupplier(recipe, category, ingredientManager, context, EnumSet.allOf(RecipeIngredientRole.class));
    }
}

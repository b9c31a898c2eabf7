// Stand-in for JEI's IRecipeRegistration: where plugins hand JEI their recipes.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.runtime.IIngredientManager;

public interface IRecipeRegistration {
    <T> void addRecipes(IRecipeType<T> recipeType, List<T> recipes);

    IIngredientManager getIngredientManager();
}

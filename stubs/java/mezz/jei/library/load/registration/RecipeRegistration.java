// Stand-in for JEI's RecipeRegistration: hands the plugins' recipes to the recipe manager.
package mezz.jei.library.load.registration;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.recipes.RecipeManagerInternal;
import net.minecraft.util.context.ContextMap;

public class RecipeRegistration implements IRecipeRegistration {
    private final RecipeManagerInternal recipeManager;
    private final IIngredientManager ingredientManager;
    private final ContextMap contextMap;

    public RecipeRegistration(RecipeManagerInternal recipeManager, IIngredientManager ingredientManager, ContextMap contextMap) {
        this.recipeManager = recipeManager;
        this.ingredientManager = ingredientManager;
        this.contextMap = contextMap;
    }

    @Override
    public <T> void addRecipes(IRecipeType<T> recipeType, List<T> recipes) {
        recipeManager.addRecipes(recipeType, recipes, contextMap);
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return ingredientManager;
    }

    public RecipeManagerInternal getRecipeManager() {
        return recipeManager;
    }
}

// Stand-in for JEI's RuntimeRegistration: what the GUI plugin builds the item list and recipes screen from, and
// where it leaves them.
package mezz.jei.library.load.registration;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.registration.IRuntimeRegistration;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IRecipesGui;
import mezz.jei.library.config.RecipeCategorySortingConfig;
import mezz.jei.library.recipes.RecipeManagerInternal;

public final class RuntimeRegistration implements IRuntimeRegistration {
    public final IIngredientManager ingredientManager;
    public final RecipeManagerInternal recipeManager;
    public final RecipeCategorySortingConfig sortingConfig;
    public final IJeiHelpers jeiHelpers;
    public IIngredientFilter ingredientFilter;
    public IRecipesGui recipesGui;

    public RuntimeRegistration(IIngredientManager ingredientManager, RecipeManagerInternal recipeManager,
            RecipeCategorySortingConfig sortingConfig, IJeiHelpers jeiHelpers) {
        this.ingredientManager = ingredientManager;
        this.recipeManager = recipeManager;
        this.sortingConfig = sortingConfig;
        this.jeiHelpers = jeiHelpers;
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return ingredientManager;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return jeiHelpers;
    }
}

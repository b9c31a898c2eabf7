// Stand-in for JEI's PluginLoader: the plugins' ingredients and categories, then the recipe manager with their recipes.
package mezz.jei.library.load;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.ingredients.IngredientManager;
import mezz.jei.library.load.registration.RecipeRegistration;
import mezz.jei.library.recipes.RecipeManagerInternal;
import net.minecraft.util.context.ContextMap;

public final class PluginLoader {
    private final List<IModPlugin> plugins;
    private final IngredientManager ingredientManager = new IngredientManager();
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();

    public PluginLoader(List<IModPlugin> plugins) {
        this.plugins = plugins;
        // Only the ingredient and category steps run here, while JEI's own loader also calls the
        // plugins' other registration steps, such as item subtypes, before recipes.
        PluginCaller.callOnPlugins("Registering ingredients", plugins, p -> p.registerIngredients(ingredientManager));
        PluginCaller.callOnPlugins("Registering categories", plugins,
                p -> p.registerCategories(added -> categories.addAll(Arrays.asList(added))));
    }

    public IngredientManager getIngredientManager() {
        return ingredientManager;
    }

    public RecipeManagerInternal createRecipeManager() {
        RecipeManagerInternal recipeManager = new RecipeManagerInternal(categories, ingredientManager, ContextMap.EMPTY);
        RecipeRegistration registration = new RecipeRegistration(recipeManager, ingredientManager, ContextMap.EMPTY);
        PluginCaller.callOnPlugins("Registering recipes", plugins, p -> p.registerRecipes(registration));
        return recipeManager;
    }
}

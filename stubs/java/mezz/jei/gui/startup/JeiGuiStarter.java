// Stand-in for JEI's JeiGuiStarter: builds the item list and the recipes screen into the runtime registration and
// returns JEI's event handlers for the loader to subscribe.
package mezz.jei.gui.startup;

import mezz.jei.gui.ingredients.IngredientFilter;
import mezz.jei.gui.ingredients.ListElementInfo;
import mezz.jei.gui.recipes.RecipesGui;
import mezz.jei.library.load.registration.RuntimeRegistration;

public final class JeiGuiStarter {
    private JeiGuiStarter() {
    }

    public static JeiEventHandlers start(RuntimeRegistration registration) {
        registration.ingredientFilter = new IngredientFilter(registration.ingredientManager,
                ListElementInfo.createAll(registration.ingredientManager));
        RecipesGui recipesGui = new RecipesGui(registration.recipeManager, registration.ingredientManager,
                registration.sortingConfig);
        registration.recipesGui = recipesGui;
        return new JeiEventHandlers(recipesGui, registration.jeiHelpers.getFocusFactory());
    }
}

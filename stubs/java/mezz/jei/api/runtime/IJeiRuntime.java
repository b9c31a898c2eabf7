// Stand-in for JEI's IJeiRuntime: JEI once it has started.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();

    IIngredientFilter getIngredientFilter();

    IIngredientManager getIngredientManager();
}

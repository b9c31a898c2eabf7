// Stand-in for JEI's JeiRuntime: what JEI hands plugins once it runs.
package mezz.jei.library.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;

public record JeiRuntime(IRecipesGui getRecipesGui, IJeiHelpers getJeiHelpers, IIngredientFilter getIngredientFilter,
        IIngredientManager getIngredientManager) implements IJeiRuntime {
}

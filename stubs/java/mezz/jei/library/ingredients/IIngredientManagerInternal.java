// Stand-in for JEI's IIngredientManagerInternal: the ingredient manager as JEI's own code sees it.
package mezz.jei.library.ingredients;

import mezz.jei.api.runtime.IIngredientManager;

public interface IIngredientManagerInternal extends IIngredientManager {
}

// Stand-in for JEI's IFocus: an ingredient looked up in one role (OUTPUT: its recipes, INPUT: its uses).
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IFocus<V> {
    ITypedIngredient<V> getTypedValue();

    RecipeIngredientRole getRole();
}

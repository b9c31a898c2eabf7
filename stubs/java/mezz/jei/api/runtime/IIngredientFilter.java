// Stand-in for JEI's IIngredientFilter: the item list's search.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;

public interface IIngredientFilter {
    void setFilterText(String filterText);

    <T> List<T> getFilteredIngredients(IIngredientType<T> ingredientType);
}

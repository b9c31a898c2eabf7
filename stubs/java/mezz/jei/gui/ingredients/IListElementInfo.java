// Stand-in for JEI's IListElementInfo: an item list entry with the strings its search prefixes read.
package mezz.jei.gui.ingredients;

import java.util.Collection;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IListElementInfo<V> {
    IListElement<V> getElement();

    ITypedIngredient<V> getTypedIngredient();

    Collection<String> getNames();

    Collection<String> getModNames();

    Collection<String> getTooltipStrings();

    Collection<String> getResourceLocations();
}

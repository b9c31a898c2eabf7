// Stand-in for JEI's IListElement: one entry of the item list, visible or hidden.
package mezz.jei.gui.ingredients;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IListElement<V> {
    ITypedIngredient<V> getTypedIngredient();

    boolean isVisible();

    void setVisible(boolean visible);
}

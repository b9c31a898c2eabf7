// Stand-in for JEI's DisplayNameUtil: an ingredient's display name as the search reads it.
package mezz.jei.gui.ingredients;

import java.util.Locale;

import mezz.jei.api.ingredients.IIngredientHelper;

public final class DisplayNameUtil {
    private DisplayNameUtil() {
    }

    public static <T> String getLowercaseDisplayNameForSearch(T ingredient, IIngredientHelper<T> ingredientHelper) {
        return ingredientHelper.getDisplayName(ingredient).toLowerCase(Locale.ROOT);
    }
}

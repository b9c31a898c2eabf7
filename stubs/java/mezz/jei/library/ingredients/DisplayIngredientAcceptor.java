// Stand-in for JEI's DisplayIngredientAcceptor: which of a slot's ingredients match a focus.
package mezz.jei.library.ingredients;

import java.util.List;

import it.unimi.dsi.fastutil.ints.IntSet;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.runtime.IIngredientManager;

public final class DisplayIngredientAcceptor {
    private DisplayIngredientAcceptor() {
    }

    /** Adds the index of every ingredient with the focus's uid to {@code results}; true when any matched. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean getMatches(List<? extends ITypedIngredient<?>> ingredients, IFocus<?> focus, UidContext context,
            IntSet results, IIngredientManager manager) {
        ITypedIngredient value = focus.getTypedValue();
        IIngredientType type = value.getType();
        IIngredientHelper helper = manager.getIngredientHelper(type);
        Object focusUid = helper.getUid(value, context);
        boolean found = false;
        for (int i = 0; i < ingredients.size(); i++) {
            ITypedIngredient<?> ingredient = ingredients.get(i);
            ITypedIngredient cast = ingredient == null ? null : ingredient.cast(type);
            if (cast != null && focusUid.equals(helper.getUid(cast, context))) {
                results.add(i);
                found = true;
            }
        }
        return found;
    }
}

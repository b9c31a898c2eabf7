// Stand-in for JEI's IIngredientHelper: uids, subtypes and names of one ingredient type.
package mezz.jei.api.ingredients;

import mezz.jei.api.ingredients.subtypes.UidContext;
import net.minecraft.resources.Identifier;

public interface IIngredientHelper<V> {
    Object getUid(V ingredient, UidContext context);

    default Object getUid(ITypedIngredient<V> typedIngredient, UidContext context) {
        return getUid(typedIngredient.getIngredient(), context);
    }

    /** Whether this ingredient is one subtype of its base. */
    boolean hasSubtypes(V ingredient);

    String getDisplayName(V ingredient);

    Identifier getResourceLocation(V ingredient);
}

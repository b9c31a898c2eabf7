// Stand-in for JEI's RecipeIngredientSupplier: a recipe's laid-out slots (role and ingredients of each), as
// the recipe index and the recipes screen read them.
package mezz.jei.library.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;

public final class RecipeIngredientSupplier {
    /** One slot; its ingredient list is the one instance the recipes screen matches focuses against. */
    public record Slot(int index, RecipeIngredientRole role, List<ITypedIngredient<?>> ingredients) {
    }

    private final List<Slot> slots;

    public RecipeIngredientSupplier(List<Slot> slots) {
        this.slots = List.copyOf(slots);
    }

    public List<Slot> slots() {
        return slots;
    }

    public Collection<ITypedIngredient<?>> getIngredients(RecipeIngredientRole role) {
        List<ITypedIngredient<?>> out = new ArrayList<>();
        for (Slot slot : slots) {
            if (slot.role() == role) out.addAll(slot.ingredients());
        }
        return out;
    }
}

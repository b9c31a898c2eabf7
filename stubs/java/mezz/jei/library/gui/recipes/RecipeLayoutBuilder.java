// Stand-in for JEI's RecipeLayoutBuilder: collects the slots a category lays out.
package mezz.jei.library.gui.recipes;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.ingredients.RecipeIngredientSupplier;
import net.minecraft.world.item.ItemStack;

public final class RecipeLayoutBuilder implements IRecipeLayoutBuilder {
    private final IIngredientManager ingredientManager;
    private final List<SlotBuilder> slots = new ArrayList<>();

    public RecipeLayoutBuilder(IIngredientManager ingredientManager) {
        this.ingredientManager = ingredientManager;
    }

    @Override
    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role) {
        SlotBuilder slot = new SlotBuilder(role);
        slots.add(slot);
        return slot;
    }

    /** The slots laid out so far. */
    public RecipeIngredientSupplier buildSupplier() {
        List<RecipeIngredientSupplier.Slot> made = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            made.add(new RecipeIngredientSupplier.Slot(i, slots.get(i).role, List.copyOf(slots.get(i).ingredients)));
        }
        return new RecipeIngredientSupplier(made);
    }

    private final class SlotBuilder implements IRecipeSlotBuilder {
        final RecipeIngredientRole role;
        final List<ITypedIngredient<?>> ingredients = new ArrayList<>();

        SlotBuilder(RecipeIngredientRole role) {
            this.role = role;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            if (!stack.isEmpty()) ingredientManager.createTypedIngredient(VanillaTypes.ITEM_STACK, stack).ifPresent(ingredients::add);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
            stacks.forEach(this::addItemStack);
            return this;
        }
    }
}

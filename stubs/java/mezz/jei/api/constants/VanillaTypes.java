// Stand-in for JEI's VanillaTypes: the item stack ingredient type (its base is the item; the tag makes subtypes).
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientTypeWithSubtypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class VanillaTypes {
    public static final IIngredientTypeWithSubtypes<Item, ItemStack> ITEM_STACK = new IIngredientTypeWithSubtypes<>() {
        @Override
        public String getUid() {
            return "item_stack";
        }

        @Override
        public Item getBase(ItemStack ingredient) {
            return ingredient.getItem();
        }

        @Override
        public String toString() {
            return "item_stack";
        }
    };

    private VanillaTypes() {
    }
}

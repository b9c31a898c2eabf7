// Stand-in for Minecraft's InventoryScreen: the player's 36 slots (27 above, the hotbar below), a few filled.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class InventoryScreen extends AbstractContainerScreen<Object> {
    private static final Item[] CARRIED = {Items.OAK_PLANKS, Items.STICK, Items.CRAFTING_TABLE, Items.IRON_INGOT,
            Items.DIAMOND, Items.PAPER, Items.GUNPOWDER, Items.FIREWORK_ROCKET, Items.FIREWORK_STAR};

    /**
     * Takes no player, unlike Minecraft's InventoryScreen, which takes the player; these slots
     * hold a fixed item list instead of a player's items.
     */
    public InventoryScreen() {
        super(Component.literal("Inventory"));
        for (int i = 0; i < 36; i++) {
            ItemStack stack = i < CARRIED.length ? new ItemStack(CARRIED[i]) : ItemStack.EMPTY;
            slots.add(new Slot(stack, 8 + i % 9 * 18, i < 27 ? 84 + i / 9 * 18 : 142));
        }
    }
}

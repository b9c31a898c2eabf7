// Stand-in for Minecraft's CreativeModeInventoryScreen: opening it rebuilds the creative tabs for the player's
// permissions and the world; it shows the search tab's first items.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<Object> {
    private final boolean rebuilt;

    public CreativeModeInventoryScreen(LocalPlayer player, FeatureFlagSet features, boolean operatorTab) {
        super(Component.literal("Search Items"));
        imageWidth = 195;
        imageHeight = 112;
        rebuilt = CreativeModeTabs.tryRebuildTabContents(features, operatorTab && player.canUseGameMasterBlocks(),
                Minecraft.getInstance().level.registryAccess());
        List<ItemStack> items = CreativeModeTabs.searchTab().getDisplayItems();
        for (int i = 0; i < 45; i++) {
            slots.add(new Slot(i < items.size() ? items.get(i) : ItemStack.EMPTY, 9 + i % 9 * 18, 18 + i / 9 * 18));
        }
    }

    /** Whether opening this screen rebuilt the tabs. */
    public boolean rebuilt() {
        return rebuilt;
    }
}

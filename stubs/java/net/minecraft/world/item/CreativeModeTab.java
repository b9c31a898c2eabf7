// Stand-in for Minecraft's CreativeModeTab: a tab of the creative screen, whose generator lists its items when
// the tab is built for the world's features, the player's permissions and the world's registries.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;

public class CreativeModeTab {
    public enum Type {
        CATEGORY, INVENTORY, HOTBAR, SEARCH
    }

    /** Takes the items a generator lists. */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(Item item) {
            accept(new ItemStack(item));
        }
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** What a build is for; {@code holders} are the world's registries, compared by identity. */
    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, Object holders) {
        public boolean needsUpdate(FeatureFlagSet features, boolean permissions, Object registries) {
            return !enabledFeatures.equals(features) || hasPermissions != permissions || holders != registries;
        }
    }

    private final Component displayName;
    private final Type type;
    private final DisplayItemsGenerator generator;
    private List<ItemStack> displayItems = List.of();

    public CreativeModeTab(Component displayName, Type type, DisplayItemsGenerator generator) {
        this.displayName = displayName;
        this.type = type;
        this.generator = generator;
    }

    public Type getType() {
        return type;
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** Runs the generator and keeps what it lists. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        generator.accept(parameters, items::add);
        displayItems = items;
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }
}

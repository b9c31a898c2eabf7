// Stand-in for Minecraft's CreativeModeTabs: the vanilla tabs, rebuilt when the world's features, the player's
// permissions or the world's registries change.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab.ItemDisplayParameters;
import net.minecraft.world.item.CreativeModeTab.Type;

/**
 * The tabs are a fixed list in this stub, while Minecraft registers its tabs in the creative tab
 * registry.
 */
public final class CreativeModeTabs {
    private static final List<CreativeModeTab> TABS = new ArrayList<>();
    private static ItemDisplayParameters cachedParameters;

    static {
        category("Building Blocks", 4, Items.STONE, Items.BRICKS, Items.OAK_PLANKS);
        category("Colored Blocks", 3, Items.WHITE_WOOL, Items.RED_WOOL);
        TABS.add(new CreativeModeTab(Component.literal("Ingredients"), Type.CATEGORY, (p, out) -> {
            work(5);
            for (Item item : List.of(Items.STICK, Items.PAPER, Items.GUNPOWDER, Items.IRON_INGOT, Items.DIAMOND,
                    Items.FIREWORK_STAR)) out.accept(item);
            Items.DYES.forEach(out::accept);
        }));
        category("Combat", 3, Items.IRON_SWORD, Items.BOW, Items.ARROW, Items.FIREWORK_ROCKET);
        category("Tools & Utilities", 3, Items.IRON_PICKAXE, Items.IRON_AXE, Items.FIREWORK_ROCKET);
        category("Redstone Blocks", 2, Items.REDSTONE, Items.PISTON);
        category("Food & Drinks", 2, Items.BREAD, Items.APPLE);
        category("Functional Blocks", 2, Items.CRAFTING_TABLE);
        TABS.add(new CreativeModeTab(Component.literal("Spawn Eggs"), Type.CATEGORY, (p, out) -> {
            work(6);
            out.accept(Items.PIG_SPAWN_EGG);
            out.accept(Items.COW_SPAWN_EGG);
            if (p.hasPermissions()) out.accept(Items.SPAWNER);
        }));
        TABS.add(new CreativeModeTab(Component.literal("Operator Utilities"), Type.CATEGORY, (p, out) -> {
            work(1);
            if (p.hasPermissions()) {
                out.accept(Items.COMMAND_BLOCK);
                out.accept(Items.DEBUG_STICK);
            }
        }));
        TABS.add(new CreativeModeTab(Component.literal("Saved Hotbars"), Type.HOTBAR, (p, out) -> { }));
        TABS.add(new CreativeModeTab(Component.literal("Search Items"), Type.SEARCH, (p, out) -> {
            // every category tab's items, once each
            Map<Item, ItemStack> all = new LinkedHashMap<>();
            for (CreativeModeTab tab : TABS) {
                if (tab.getType() != Type.CATEGORY) continue;
                // Keeps one stack per item, unlike Minecraft's search tab, which keeps stacks that
                // differ in their data.
                for (ItemStack stack : tab.getDisplayItems()) all.putIfAbsent(stack.getItem(), stack);
            }
            all.values().forEach(out::accept);
        }));
        TABS.add(new CreativeModeTab(Component.literal("Survival Inventory"), Type.INVENTORY, (p, out) -> { }));
    }

    private CreativeModeTabs() {
    }

    private static void category(String name, int work, Item... items) {
        TABS.add(new CreativeModeTab(Component.literal(name), Type.CATEGORY, (p, out) -> {
            work(work);
            for (Item item : items) out.accept(item);
        }));
    }

    /** Some real work, as a tab's generator does: sorts a few thousand numbers {@code rounds} times. */
    private static void work(int rounds) {
        // Seeded with the round count, so every build repeats the same sorting, while Minecraft's
        // tab generators only list items and do no such work.
        Random random = new Random(rounds);
        for (int r = 0; r < rounds; r++) {
            List<Integer> numbers = new ArrayList<>();
            for (int i = 0; i < 20_000; i++) numbers.add(random.nextInt());
            numbers.sort(null);
        }
    }

    public static List<CreativeModeTab> allTabs() {
        return TABS;
    }

    public static CreativeModeTab searchTab() {
        for (CreativeModeTab tab : TABS) {
            if (tab.getType() == Type.SEARCH) return tab;
        }
        throw new IllegalStateException("no search tab");
    }

    /** Rebuilds every tab when the parameters differ from the last build's; true when it did. */
    public static boolean tryRebuildTabContents(FeatureFlagSet features, boolean hasPermissions, Object holders) {
        if (cachedParameters != null && !cachedParameters.needsUpdate(features, hasPermissions, holders)) {
            return false;
        }
        cachedParameters = new ItemDisplayParameters(features, hasPermissions, holders);
        buildAllTabContents(cachedParameters);
        return true;
    }

    /** Builds the category tabs, then the others (the search tab lists what the categories hold). */
    private static void buildAllTabContents(ItemDisplayParameters parameters) {
        for (CreativeModeTab tab : TABS) {
            if (tab.getType() == Type.CATEGORY) tab.buildContents(parameters);
        }
        for (CreativeModeTab tab : TABS) {
            if (tab.getType() != Type.CATEGORY) tab.buildContents(parameters);
        }
    }
}

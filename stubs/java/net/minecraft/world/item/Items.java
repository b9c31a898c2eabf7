// Stand-in for Minecraft's Items: a few vanilla items (some for the creative tabs), and the sixteen dyes.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item CRAFTING_TABLE = item("crafting_table");
    public static final Item OAK_PLANKS = item("oak_planks");
    public static final Item STICK = item("stick");
    public static final Item PAPER = item("paper");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item FIREWORK_STAR = item("firework_star");
    public static final Item FIREWORK_ROCKET = item("firework_rocket");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item DIAMOND = item("diamond");
    public static final Item COMMAND_BLOCK = item("command_block");
    public static final Item STONE = item("stone");
    public static final Item BRICKS = item("bricks");
    public static final Item WHITE_WOOL = item("white_wool");
    public static final Item RED_WOOL = item("red_wool");
    public static final Item IRON_SWORD = item("iron_sword");
    public static final Item BOW = item("bow");
    public static final Item ARROW = item("arrow");
    public static final Item IRON_PICKAXE = item("iron_pickaxe");
    public static final Item IRON_AXE = item("iron_axe");
    public static final Item REDSTONE = item("redstone");
    public static final Item PISTON = item("piston");
    public static final Item BREAD = item("bread");
    public static final Item APPLE = item("apple");
    public static final Item PIG_SPAWN_EGG = item("pig_spawn_egg");
    public static final Item COW_SPAWN_EGG = item("cow_spawn_egg");
    public static final Item SPAWNER = item("spawner");
    public static final Item DEBUG_STICK = item("debug_stick");
    /**
     * Minecraft's Items has one field per dye and no such list.
     */
    public static final List<Item> DYES = new ArrayList<>();

    static {
        for (String color : new String[] {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"}) {
            DYES.add(new DyeItem(Identifier.withDefaultNamespace(color + "_dye")));
        }
    }

    private Items() {
    }

    /**
     * Items are only constructed here, not registered, unlike Minecraft, which adds each to the
     * item registry.
     */
    private static Item item(String path) {
        return new Item(Identifier.withDefaultNamespace(path));
    }
}

// Stand-in for Minecraft's ItemStack: an item, a count and an optional tag that makes a subtype.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, null);

    private final Item item;
    private final int count;
    private final String tag;

    public ItemStack(Item item) {
        this(item, 1, null);
    }

    public ItemStack(Item item, int count, String tag) {
        this.item = item;
        this.count = count;
        this.tag = tag;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        return item;
    }

    /** The subtype, e.g. a firework star's colour; null for none. */
    public String getTag() {
        return tag;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, tag);
    }

    public Component getHoverName() {
        return isEmpty() ? Component.literal("Air")
                : tag == null ? item.getName() : Component.literal(item.getName().getString() + " (" + tag + ")");
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : count + " " + item + (tag == null ? "" : "[" + tag + "]");
    }
}

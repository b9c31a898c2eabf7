// Stand-in for Minecraft's DyeItem: an item that is a dye.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class DyeItem extends Item {
    public DyeItem(Identifier id) {
        super(id);
    }
}

// Stand-in for Minecraft's Item: an id and a display name; every item made is listed in REGISTRY.
package net.minecraft.world.item;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Item {
    /** Every item, in the order made (the item registry). */
    public static final List<Item> REGISTRY = new CopyOnWriteArrayList<>();

    private final Identifier id;

    public Item(Identifier id) {
        this.id = id;
        REGISTRY.add(this);
    }

    public Identifier getId() {
        return id;
    }

    /** The name from the path: "oak_planks" reads "Oak Planks". */
    public Component getName() {
        StringBuilder b = new StringBuilder();
        // Minecraft translates names; this stub spells them from the path.
        for (String word : id.getPath().split("_")) {
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(b.toString());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}

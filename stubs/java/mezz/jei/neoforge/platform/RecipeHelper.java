// Stand-in for JEI's neoforge platform RecipeHelper: the dyes a firework star may be coloured with.
package mezz.jei.neoforge.platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

public final class RecipeHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger("JEI");

    private RecipeHelper() {
    }

    public static Ingredient getFireworkDyes() {
        Ingredient dyes = Ingredient.of(Item.REGISTRY.stream().filter(item -> item instanceof DyeItem).toList());
        LOGGER.info("firework dyes worked out");
        return dyes;
    }
}

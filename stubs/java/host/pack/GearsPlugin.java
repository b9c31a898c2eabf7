// Sample pack plugin samplepack:gears: 40 items and ~3000 assembling recipes (-Dpack.recipes=N), a few with a
// large slot, so that JEI's load spans many frames.
package host.pack;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class GearsPlugin implements IModPlugin {
    /** The pack's items, made when the plugin is found, before JEI lists the items. */
    public static final List<Item> ITEMS;
    static final IRecipeType<PackRecipe> ASSEMBLING = IRecipeType.create("samplepack", "assembling", PackRecipe.class);

    static {
        List<Item> items = new ArrayList<>();
        for (String metal : new String[] {"iron", "copper", "tin", "bronze", "steel", "gold", "silver", "lead", "nickel", "zinc"}) {
            for (String part : new String[] {"gear", "plate", "rod", "wire"}) {
                items.add(new Item(Identifier.fromNamespaceAndPath("samplepack", metal + "_" + part)));
            }
        }
        ITEMS = List.copyOf(items);
    }

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("samplepack", "gears");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new PackRecipe.Category(ASSEMBLING, false));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        List<ItemStack> stock = ITEMS.stream().map(ItemStack::new).toList();
        registration.addRecipes(ASSEMBLING, PackRecipe.generate("samplepack:assembling/", Integer.getInteger("pack.recipes", 3000), stock, 0, 11));
    }
}

// Sample pack plugin samplepack:machines: a few hundred machining and tuning recipes over the listed pack items; its
// behaviour is switched by system properties (see registerRecipes and PackRecipe.Category) so each job can be driven.
package host.pack;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.library.load.registration.RecipeRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MachinesPlugin implements IModPlugin {
    static final IRecipeType<PackRecipe> MACHINING = IRecipeType.create("samplepack", "machining", PackRecipe.class);
    static final IRecipeType<PackRecipe> TUNING = IRecipeType.create("samplepack", "tuning", PackRecipe.class);
    private static List<Item> lateItems;

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("samplepack", "machines");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new PackRecipe.Category(MACHINING, true),
                new PackRecipe.Category(TUNING, false));
    }

    /**
     * pack.throwOnWorker=true: throws off the client thread; pack.stallMillis=N: sleeps first; pack.more=true: more
     * recipes; pack.changed=true: other ingredients, same counts; pack.bypass=true: the tuning recipes go straight
     * to the recipe manager; pack.addIngredients=true: two new items are added to JEI's list.
     */
    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        if (Boolean.getBoolean("pack.throwOnWorker") && !Minecraft.getInstance().isSameThread()) {
            throw new IllegalStateException("samplepack:machines registers its recipes on the client thread only");
        }
        try {
            Thread.sleep(Long.getLong("pack.stallMillis", 0L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        List<ItemStack> stock = registration.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK).stream()
                .filter(stack -> GearsPlugin.ITEMS.contains(stack.getItem())).toList();
        boolean more = Boolean.getBoolean("pack.more");
        int shift = Boolean.getBoolean("pack.changed") ? 1 : 0;
        registration.addRecipes(MACHINING, PackRecipe.generate("samplepack:machining/", more ? 360 : 240, stock, shift, 13));
        List<PackRecipe> tuning = PackRecipe.generate("samplepack:tuning/", more ? 90 : 60, stock, shift, 17);
        if (Boolean.getBoolean("pack.bypass")) {
            ((RecipeRegistration) registration).getRecipeManager().addRecipes(TUNING, tuning, ContextMap.EMPTY);
        } else {
            registration.addRecipes(TUNING, tuning);
        }
        if (Boolean.getBoolean("pack.addIngredients")) {
            registration.getIngredientManager().addIngredientsAtRuntime(VanillaTypes.ITEM_STACK,
                    lateItems().stream().map(ItemStack::new).toList());
        }
    }

    /** Made on first use, after JEI listed the items. */
    private static synchronized List<Item> lateItems() {
        if (lateItems == null) {
            lateItems = List.of(new Item(Identifier.fromNamespaceAndPath("samplepack", "late_gear")),
                    new Item(Identifier.fromNamespaceAndPath("samplepack", "late_plate")));
        }
        return lateItems;
    }
}

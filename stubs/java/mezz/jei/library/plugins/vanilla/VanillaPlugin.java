// Stand-in for JEI's VanillaPlugin: the item stacks of every item (firework stars in 16 colours too), the crafting
// and brewing categories and a few vanilla recipes, firework ones with the loader's dyes among them.
package mezz.jei.library.plugins.vanilla;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.common.recipes.BrewingExtensionHelper;
import mezz.jei.library.recipes.CraftingExtensionHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public final class VanillaPlugin implements IModPlugin {
    public static final IRecipeType<CraftingRecipe> CRAFTING = IRecipeType.create("minecraft", "crafting", CraftingRecipe.class);
    public static final IRecipeType<BrewingRecipe> BREWING = IRecipeType.create("minecraft", "brewing", BrewingRecipe.class);

    public record CraftingRecipe(String id, List<List<ItemStack>> inputs, ItemStack output) {
        @Override
        public String toString() {
            return id;
        }
    }

    public record BrewingRecipe(String id, ItemStack ingredient, ItemStack input, ItemStack output) {
        @Override
        public String toString() {
            return id;
        }
    }

    private final Supplier<Ingredient> fireworkDyes;

    /** The dyes come from the loader's platform helper. */
    public VanillaPlugin(Supplier<Ingredient> fireworkDyes) {
        this.fireworkDyes = fireworkDyes;
        Items.DYES.size(); // the vanilla items are listed first
    }

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("jei", "minecraft");
    }

    @Override
    public void registerIngredients(IModIngredientRegistration registration) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : Item.REGISTRY) {
            stacks.add(new ItemStack(item));
            if (item == Items.FIREWORK_STAR) stacks.addAll(coloredStars());
        }
        registration.register(VanillaTypes.ITEM_STACK, stacks, new ItemStackHelper());
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new CraftingCategory(new CraftingExtensionHelper()),
                new BrewingCategory(new BrewingExtensionHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        List<ItemStack> dyes = stacks(fireworkDyes.get());
        List<ItemStack> planks = List.of(new ItemStack(Items.OAK_PLANKS));
        // The stub registers this fixed handful of recipes, while JEI's vanilla plugin builds its
        // recipe lists from the game's loaded data.
        registration.addRecipes(CRAFTING, List.of(
                new CraftingRecipe("minecraft:stick", List.of(planks, planks), new ItemStack(Items.STICK, 4, null)),
                new CraftingRecipe("minecraft:crafting_table", List.of(planks, planks, planks, planks), new ItemStack(Items.CRAFTING_TABLE)),
                new CraftingRecipe("minecraft:firework_star", List.of(List.of(new ItemStack(Items.GUNPOWDER)), dyes),
                        new ItemStack(Items.FIREWORK_STAR)),
                new CraftingRecipe("minecraft:firework_rocket", List.of(List.of(new ItemStack(Items.PAPER)),
                        List.of(new ItemStack(Items.GUNPOWDER)), coloredStars()), new ItemStack(Items.FIREWORK_ROCKET, 3, null)),
                new CraftingRecipe("minecraft:firework_star_fade", List.of(coloredStars(), dyes), new ItemStack(Items.FIREWORK_STAR))));
        registration.addRecipes(BREWING, List.of(
                new BrewingRecipe("minecraft:brewing_diamond", new ItemStack(Items.GUNPOWDER), new ItemStack(Items.IRON_INGOT),
                        new ItemStack(Items.DIAMOND))));
    }

    private static List<ItemStack> coloredStars() {
        List<ItemStack> stars = new ArrayList<>();
        for (Item dye : Items.DYES) stars.add(new ItemStack(Items.FIREWORK_STAR, 1, dye.getId().getPath().replace("_dye", "")));
        return stars;
    }

    private static List<ItemStack> stacks(Ingredient ingredient) {
        return ingredient.items().stream().map(ItemStack::new).toList();
    }

    /** Item stacks: the uid is the item id, with the tag for a subtype. */
    static final class ItemStackHelper implements IIngredientHelper<ItemStack> {
        @Override
        public Object getUid(ItemStack stack, UidContext context) {
            return stack.getItem().getId() + (stack.getTag() == null ? "" : "[" + stack.getTag() + "]");
        }

        @Override
        public boolean hasSubtypes(ItemStack stack) {
            return stack.getTag() != null;
        }

        @Override
        public String getDisplayName(ItemStack stack) {
            return stack.getHoverName().getString();
        }

        @Override
        public Identifier getResourceLocation(ItemStack stack) {
            return stack.getItem().getId();
        }
    }

    /** Crafting: one input slot per ingredient and the output; the layout comes from the crafting extension. */
    static final class CraftingCategory implements IRecipeCategory<CraftingRecipe> {
        private final CraftingExtensionHelper extensions;

        CraftingCategory(CraftingExtensionHelper extensions) {
            this.extensions = extensions;
        }

        @Override
        public IRecipeType<CraftingRecipe> getRecipeType() {
            return CRAFTING;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, CraftingRecipe recipe, IFocusGroup focuses) {
            extensions.getOptionalRecipeExtension(recipe).orElseThrow();
            for (List<ItemStack> input : recipe.inputs()) builder.addSlot(RecipeIngredientRole.INPUT).addItemStacks(input);
            builder.addSlot(RecipeIngredientRole.OUTPUT).addItemStack(recipe.output());
        }
    }

    /** Brewing: the ingredient, the potion going in and the one coming out, read through the brewing extension. */
    static final class BrewingCategory implements IRecipeCategory<BrewingRecipe> {
        private final BrewingExtensionHelper extensions;

        BrewingCategory(BrewingExtensionHelper extensions) {
            this.extensions = extensions;
        }

        @Override
        public IRecipeType<BrewingRecipe> getRecipeType() {
            return BREWING;
        }

        @Override
        public boolean isHandled(BrewingRecipe recipe) {
            return extensions.getRecipeExtension(recipe) != null;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, BrewingRecipe recipe, IFocusGroup focuses) {
            builder.addSlot(RecipeIngredientRole.INPUT).addItemStack(recipe.ingredient());
            builder.addSlot(RecipeIngredientRole.INPUT).addItemStack(recipe.input());
            builder.addSlot(RecipeIngredientRole.OUTPUT).addItemStack(recipe.output());
        }
    }
}

// Sample pack: a recipe of the pack's categories (inputs to one output), how they are made, and their category.
package host.pack;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public record PackRecipe(String id, List<List<ItemStack>> inputs, ItemStack output) {
    @Override
    public String toString() {
        return id;
    }

    /** {@code count} recipes over the stock; {@code shift} moves every ingredient, every 500th has a 20-item slot. */
    static List<PackRecipe> generate(String prefix, int count, List<ItemStack> stock, int shift, int step) {
        int n = stock.size();
        List<PackRecipe> recipes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            List<List<ItemStack>> inputs = new ArrayList<>();
            inputs.add(List.of(stock.get((i * step + 3 + shift) % n).copy()));
            inputs.add(List.of(stock.get((i * 7 + 5 + shift) % n).copy()));
            if (i % 500 == 7) inputs.add(stock.subList(0, Math.min(n, 20)).stream().map(ItemStack::copy).toList());
            recipes.add(new PackRecipe(prefix + i, inputs, stock.get((i + shift) % n).copy()));
        }
        return recipes;
    }

    /** A slot per input and the output; with {@code breaks}, -Dpack.layout=pool|always makes its layout throw. */
    record Category(IRecipeType<PackRecipe> getRecipeType, boolean breaks) implements IRecipeCategory<PackRecipe> {
        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, PackRecipe recipe, IFocusGroup focuses) {
            String layout = System.getProperty("pack.layout", "");
            if (breaks && (layout.equals("always") || layout.equals("pool") && !Minecraft.getInstance().isSameThread())) {
                throw new IllegalStateException(getRecipeType.getUid() + " cannot lay out " + recipe
                        + (layout.equals("pool") ? " off the client thread" : ""));
            }
            for (List<ItemStack> input : recipe.inputs()) builder.addSlot(RecipeIngredientRole.INPUT).addItemStacks(input);
            builder.addSlot(RecipeIngredientRole.OUTPUT).addItemStack(recipe.output());
        }
    }
}

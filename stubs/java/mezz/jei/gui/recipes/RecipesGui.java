// Stand-in for JEI's RecipesGui: shows a focus's recipes (OUTPUT) or uses (INPUT) by category, in the sorting
// config's order, with the slots that hold the focus marked; lines() says in text what it shows.
package mezz.jei.gui.recipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.ints.IntRBTreeSet;
import it.unimi.dsi.fastutil.ints.IntSortedSet;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IRecipesGui;
import mezz.jei.library.config.RecipeCategorySortingConfig;
import mezz.jei.library.ingredients.DisplayIngredientAcceptor;
import mezz.jei.library.ingredients.RecipeIngredientSupplier;
import mezz.jei.library.recipes.RecipeManagerInternal;
import net.mezzdev.config.api.sorting.ISortingConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Drawing keeps Screen's render, so only the title appears; show records what would be displayed
 * as text in lines(), at most SHOWN recipes per category, whereas JEI's RecipesGui lays out and
 * draws the recipes page by page.
 */
public class RecipesGui extends Screen implements IRecipesGui {
    /** Recipes laid out per category, as on the screen's first page. */
    private static final int SHOWN = 3;

    private final RecipeManagerInternal recipeManager;
    private final IIngredientManager ingredientManager;
    private final RecipeCategorySortingConfig sortingConfig;
    private List<String> lines = List.of("nothing shown");

    public RecipesGui(RecipeManagerInternal recipeManager, IIngredientManager ingredientManager,
            RecipeCategorySortingConfig sortingConfig) {
        super(Component.literal("Recipes"));
        this.recipeManager = recipeManager;
        this.ingredientManager = ingredientManager;
        this.sortingConfig = sortingConfig;
    }

    @Override
    public <V> void show(IFocus<V> focus) {
        ITypedIngredient<V> value = focus.getTypedValue();
        IIngredientHelper<V> helper = ingredientManager.getIngredientHelper(value.getType());
        List<String> out = new ArrayList<>();
        out.add((focus.getRole() == RecipeIngredientRole.OUTPUT ? "recipes of " : "uses of ")
                + helper.getUid(value, UidContext.Ingredient));
        List<IRecipeCategory<?>> all = recipeManager.getRecipeCategories();
        Map<IRecipeCategory<?>, List<Object>> found = recipeManager.getRecipes(focus);
        List<IRecipeCategory<?>> shown = new ArrayList<>();
        for (IRecipeCategory<?> category : found.keySet()) {
            if (sortingConfig.isRecipeCategoryVisible(category, all)) shown.add(category);
        }
        shown.sort(sortingConfig.getComparator(all));
        for (IRecipeCategory<?> category : shown) {
            List<Object> recipes = found.get(category);
            out.add(category.getRecipeType().getUid() + ": " + recipes.size() + " of "
                    + recipeManager.getRecipeCount(category) + " recipes");
            for (int r = 0; r < Math.min(SHOWN, recipes.size()); r++) {
                out.add("  recipe " + (r + 1) + ": " + recipes.get(r));
                for (RecipeIngredientSupplier.Slot slot : recipeManager.getLayout(category, recipes.get(r)).slots()) {
                    IntSortedSet marked = new IntRBTreeSet();
                    if (DisplayIngredientAcceptor.getMatches(slot.ingredients(), focus, UidContext.Ingredient, marked, ingredientManager)) {
                        out.add("    slot " + slot.index() + " [0.." + (slot.ingredients().size() - 1) + "]: marked "
                                + marked.toString().replaceAll("[{} ]", ""));
                    }
                }
            }
            if (recipes.size() > SHOWN) out.add("  ... " + (recipes.size() - SHOWN) + " more");
        }
        if (shown.isEmpty()) out.add("no recipes");
        if (sortingConfig.getSortingConfig() instanceof ISortingConfig.Plain<?> plain) {
            out.add("sorting config: " + plain.listsSeen() + " id lists seen");
        }
        lines = List.copyOf(out);
        if (!shown.isEmpty()) Minecraft.getInstance().setScreen(this);
    }

    /** What the screen shows, as text. */
    public List<String> lines() {
        return lines;
    }
}

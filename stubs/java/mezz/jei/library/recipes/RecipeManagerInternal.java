// Stand-in for JEI's RecipeManagerInternal: the categories, the recipes of each with their laid-out slots, and
// the recipe index by ingredient uid for focus lookups (recipes of an output, uses of an input).
package mezz.jei.library.recipes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.library.ingredients.IIngredientManagerInternal;
import mezz.jei.library.ingredients.RecipeIngredientSupplier;
import mezz.jei.library.recipes.collect.RecipeMap;
import mezz.jei.library.util.IngredientSupplierHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;

/**
 * Unlike JEI's RecipeManagerInternal, which can hide and unhide single recipes and whole
 * categories, this stub keeps no hidden state. Every handled recipe that lays out without throwing
 * is counted by getRecipeCount and returned by getRecipes.
 */
public class RecipeManagerInternal {
    private static final Logger LOGGER = LoggerFactory.getLogger("JEI");

    /** One category's recipes, and each recipe's laid-out slots as its focus links. */
    static final class RecipeTypeData<T> {
        private final IRecipeCategory<T> category;
        private final List<T> recipes = new ArrayList<>();
        private final Map<T, Collection<RecipeIngredientSupplier>> focusLinks = new IdentityHashMap<>();

        RecipeTypeData(IRecipeCategory<T> category) {
            this.category = category;
        }
    }

    static final class RecipeTypeDataMap {
        private final Map<Identifier, RecipeTypeData<?>> uidMap;

        RecipeTypeDataMap(List<IRecipeCategory<?>> categories) {
            Map<Identifier, RecipeTypeData<?>> map = new LinkedHashMap<>();
            for (IRecipeCategory<?> category : categories) map.put(category.getRecipeType().getUid(), new RecipeTypeData<>(category));
            uidMap = Collections.unmodifiableMap(map);
        }

        @SuppressWarnings("unchecked")
        <T> RecipeTypeData<T> get(Identifier uid) {
            return (RecipeTypeData<T>) uidMap.get(uid);
        }
    }

    private final ContextMap contextMap;
    private final IIngredientManagerInternal ingredientManager;
    private final RecipeTypeDataMap recipeTypeDataMap;
    private final Set<RecipeIngredientRole> focusRoles = EnumSet.of(RecipeIngredientRole.INPUT, RecipeIngredientRole.OUTPUT);
    private final RecipeMap outputs;
    private final RecipeMap inputs;

    public RecipeManagerInternal(List<IRecipeCategory<?>> categories, IIngredientManagerInternal ingredientManager,
            ContextMap contextMap) {
        this.contextMap = contextMap;
        this.ingredientManager = ingredientManager;
        this.recipeTypeDataMap = new RecipeTypeDataMap(categories);
        this.outputs = new RecipeMap(ingredientManager);
        this.inputs = new RecipeMap(ingredientManager);
    }

    /** Adds the recipes; a recipe whose layout throws is logged and left out. */
    public <T> void addRecipes(IRecipeType<T> recipeType, List<T> recipes, ContextMap context) {
        RecipeTypeData<T> data = recipeTypeDataMap.get(recipeType.getUid());
        if (data == null) {
            LOGGER.error("No recipe category is registered for recipe type {}", recipeType.getUid());
            return;
        }
        int broken = 0;
        for (T recipe : recipes) {
            try {
                addRecipe(data, recipe, context);
            } catch (RuntimeException | LinkageError e) {
                if (broken++ == 0) LOGGER.error("Found a broken recipe of {}: {}", recipeType.getUid(), recipe, e);
            }
        }
        if (broken > 1) LOGGER.error("Found {} broken recipes of {}", broken, recipeType.getUid());
    }

    private <T> void addRecipe(RecipeTypeData<T> data, T recipe, ContextMap context) {
        IRecipeCategory<T> category = data.category;
        if (!category.isHandled(recipe)) return;
        RecipeIngredientSupplier supplier =
                IngredientSupplierHelper.getIngredientSupplier(recipe, category, ingredientManager, context, focusRoles);
        data.recipes.add(recipe);
        data.focusLinks.put(recipe, List.of(supplier));
        Identifier type = category.getRecipeType().getUid();
        outputs.add(type, recipe, supplier.getIngredients(RecipeIngredientRole.OUTPUT));
        inputs.add(type, recipe, supplier.getIngredients(RecipeIngredientRole.INPUT));
    }

    /** The category of the recipe type, or null when none is registered. */
    public <T> IRecipeCategory<T> getRecipeCategory(IRecipeType<T> recipeType) {
        RecipeTypeData<T> data = recipeTypeDataMap.get(recipeType.getUid());
        return data == null ? null : data.category;
    }

    public List<IRecipeCategory<?>> getRecipeCategories() {
        List<IRecipeCategory<?>> out = new ArrayList<>();
        for (RecipeTypeData<?> data : recipeTypeDataMap.uidMap.values()) out.add(data.category);
        return out;
    }

    public int getRecipeCount(IRecipeCategory<?> category) {
        return recipeTypeDataMap.get(category.getRecipeType().getUid()).recipes.size();
    }

    /** The focus's recipes by category, in category order: an OUTPUT focus finds its recipes, INPUT its uses. */
    public Map<IRecipeCategory<?>, List<Object>> getRecipes(IFocus<?> focus) {
        RecipeMap map = focus.getRole() == RecipeIngredientRole.OUTPUT ? outputs
                : focus.getRole() == RecipeIngredientRole.INPUT ? inputs : null;
        Map<IRecipeCategory<?>, List<Object>> out = new LinkedHashMap<>();
        if (map == null) return out;
        Map<Identifier, List<Object>> found = map.getRecipes(focus.getTypedValue());
        for (RecipeTypeData<?> data : recipeTypeDataMap.uidMap.values()) {
            List<Object> recipes = found.get(data.category.getRecipeType().getUid());
            if (recipes != null) out.put(data.category, recipes);
        }
        return out;
    }

    /** The slots a recipe was laid out with when it was added. */
    public RecipeIngredientSupplier getLayout(IRecipeCategory<?> category, Object recipe) {
        return recipeTypeDataMap.get(category.getRecipeType().getUid()).focusLinks.get(recipe).iterator().next();
    }

    /** Trims the lists once every recipe is in. */
    public void compact() {
        for (RecipeTypeData<?> data : recipeTypeDataMap.uidMap.values()) ((ArrayList<?>) data.recipes).trimToSize();
        outputs.compact();
        inputs.compact();
    }
}

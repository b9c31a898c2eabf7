// Stand-in for JEI's RecipeMap: the recipes of one role indexed by ingredient uid, per recipe type.
package mezz.jei.library.recipes.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.IIngredientTypeWithSubtypes;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.runtime.IIngredientManager;
import net.minecraft.resources.Identifier;

public class RecipeMap {
    private final IIngredientManager ingredientManager;
    private final Map<Object, Map<Identifier, List<Object>>> recipesByUid = new HashMap<>();

    public RecipeMap(IIngredientManager ingredientManager) {
        this.ingredientManager = ingredientManager;
    }

    public void add(Identifier recipeType, Object recipe, Collection<ITypedIngredient<?>> ingredients) {
        for (ITypedIngredient<?> ingredient : ingredients) {
            List<Object> recipes = recipesByUid.computeIfAbsent(getIngredientUid(ingredient), k -> new LinkedHashMap<>())
                    .computeIfAbsent(recipeType, k -> new ArrayList<>());
            // one recipe's ingredients come in together: a repeat is the last one added
            if (recipes.isEmpty() || recipes.get(recipes.size() - 1) != recipe) recipes.add(recipe);
        }
    }

    /** The recipes by recipe type that hold an ingredient with this one's uid. */
    public Map<Identifier, List<Object>> getRecipes(ITypedIngredient<?> ingredient) {
        return recipesByUid.getOrDefault(getIngredientUid(ingredient), Map.of());
    }

    /** The base for an ingredient without subtypes, else its recipe uid. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Object getIngredientUid(ITypedIngredient<?> typedIngredient) {
        IIngredientType type = typedIngredient.getType();
        Object ingredient = typedIngredient.getIngredient();
        IIngredientHelper helper = ingredientManager.getIngredientHelper(type);
        if (type instanceof IIngredientTypeWithSubtypes withSubtypes && !helper.hasSubtypes(ingredient)) {
            return withSubtypes.getBase(ingredient);
        }
        return helper.getUid(ingredient, UidContext.Recipe);
    }

    public void compact() {
        for (Map<Identifier, List<Object>> byType : recipesByUid.values()) {
            for (List<Object> recipes : byType.values()) ((ArrayList<Object>) recipes).trimToSize();
        }
    }
}

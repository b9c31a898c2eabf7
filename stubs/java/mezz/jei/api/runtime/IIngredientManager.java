// Stand-in for JEI's IIngredientManager: every ingredient JEI lists, by type, with runtime additions and removals.
package mezz.jei.api.runtime;

import java.util.Collection;
import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;

public interface IIngredientManager {
    <V> Collection<V> getAllIngredients(IIngredientType<V> ingredientType);

    <V> Collection<ITypedIngredient<V>> getAllTypedIngredients(IIngredientType<V> ingredientType);

    <V> IIngredientHelper<V> getIngredientHelper(IIngredientType<V> ingredientType);

    Collection<IIngredientType<?>> getRegisteredIngredientTypes();

    <V> Optional<ITypedIngredient<V>> createTypedIngredient(IIngredientType<V> ingredientType, V ingredient);

    <V> void addIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients);

    <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients);

    void registerIngredientListener(IIngredientListener listener);

    /** Told of the ingredients added or removed at runtime. */
    interface IIngredientListener {
        <V> void onIngredientsAdded(IIngredientHelper<V> helper, Collection<ITypedIngredient<V>> ingredients);

        <V> void onIngredientsRemoved(IIngredientHelper<V> helper, Collection<ITypedIngredient<V>> ingredients);
    }
}

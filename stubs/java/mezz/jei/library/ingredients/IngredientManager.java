// Stand-in for JEI's IngredientManager: the ingredient lists by type, registered at start and changed at runtime.
// Each list is an immutable snapshot swapped on change, so other threads can read while the client thread writes.
package mezz.jei.library.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.IModIngredientRegistration;

public class IngredientManager implements IIngredientManagerInternal, IModIngredientRegistration {
    private static final class Entry<V> {
        final IIngredientHelper<V> helper;
        volatile List<ITypedIngredient<V>> typed = List.of();
        volatile List<V> plain = List.of();

        Entry(IIngredientHelper<V> helper) {
            this.helper = helper;
        }
    }

    private final Map<IIngredientType<?>, Entry<?>> entries = new LinkedHashMap<>();
    private final List<IIngredientListener> listeners = new CopyOnWriteArrayList<>();

    /** Registration time only (client thread, before any other reader). */
    @Override
    public <V> void register(IIngredientType<V> type, Collection<V> ingredients, IIngredientHelper<V> helper) {
        entries.put(type, new Entry<>(helper));
        change(type, ingredients, true);
    }

    @SuppressWarnings("unchecked")
    private <V> Entry<V> entry(IIngredientType<V> type) {
        Entry<V> entry = (Entry<V>) entries.get(type);
        if (entry == null) throw new IllegalArgumentException("unknown ingredient type " + type);
        return entry;
    }

    @Override
    public <V> Collection<V> getAllIngredients(IIngredientType<V> ingredientType) {
        return entry(ingredientType).plain;
    }

    @Override
    public <V> Collection<ITypedIngredient<V>> getAllTypedIngredients(IIngredientType<V> ingredientType) {
        return entry(ingredientType).typed;
    }

    @Override
    public <V> IIngredientHelper<V> getIngredientHelper(IIngredientType<V> ingredientType) {
        return entry(ingredientType).helper;
    }

    @Override
    public Collection<IIngredientType<?>> getRegisteredIngredientTypes() {
        return List.copyOf(entries.keySet());
    }

    @Override
    public <V> Optional<ITypedIngredient<V>> createTypedIngredient(IIngredientType<V> ingredientType, V ingredient) {
        // This stub only checks that the type is registered and the ingredient is non-null; JEI
        // also turns away ingredients that the type's helper reports as invalid.
        return entries.containsKey(ingredientType) && ingredient != null
                ? Optional.of(new TypedIngredient<>(ingredientType, ingredient)) : Optional.empty();
    }

    @Override
    public <V> void addIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) {
        change(ingredientType, ingredients, true);
    }

    @Override
    public <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) {
        change(ingredientType, ingredients, false);
    }

    @Override
    public void registerIngredientListener(IIngredientListener listener) {
        listeners.add(listener);
    }

    /** Adds what is not listed yet, or removes what is, by uid; then tells the listeners what changed. */
    private <V> void change(IIngredientType<V> type, Collection<V> ingredients, boolean add) {
        Entry<V> entry = entry(type);
        List<ITypedIngredient<V>> changed = new ArrayList<>();
        synchronized (entry) {
            List<ITypedIngredient<V>> typed = new ArrayList<>(entry.typed);
            Set<Object> uids = new HashSet<>();
            for (V v : add ? typed.stream().map(ITypedIngredient::getIngredient).toList() : ingredients) {
                uids.add(entry.helper.getUid(v, UidContext.Ingredient));
            }
            if (add) {
                for (V v : ingredients) {
                    if (uids.add(entry.helper.getUid(v, UidContext.Ingredient))) changed.add(new TypedIngredient<>(type, v));
                }
                typed.addAll(changed);
            } else {
                for (ITypedIngredient<V> t : typed) {
                    if (uids.contains(entry.helper.getUid(t, UidContext.Ingredient))) changed.add(t);
                }
                typed.removeAll(changed);
            }
            List<V> plain = new ArrayList<>(typed.size());
            for (ITypedIngredient<V> t : typed) plain.add(t.getIngredient());
            entry.typed = List.copyOf(typed);
            entry.plain = List.copyOf(plain);
        }
        if (changed.isEmpty()) return;
        for (IIngredientListener listener : listeners) {
            if (add) listener.onIngredientsAdded(entry.helper, changed);
            else listener.onIngredientsRemoved(entry.helper, changed);
        }
    }
}

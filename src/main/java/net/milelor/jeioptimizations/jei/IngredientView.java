package net.milelor.jeioptimizations.jei;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.runtime.IIngredientManager;

/**
 * What a running recipe plugin reads as the ingredient list: one reading of the lists pinned for
 * as long as the plugin runs. On a buffering view, changes the plugin asks for are kept back and
 * handed to JEI later.
 */
public final class IngredientView {
    /**
     * The view of the plugin running on this thread.
     */
    private static final ThreadLocal<IngredientView> ACTIVE = new ThreadLocal<>();
    /**
     * How many changes went straight through; a capture is reused while this stays the same.
     */
    private static volatile int changesSeen = 0;
    /**
     * The view as of the last capture.
     */
    private static IngredientView last;

    private final IIngredientManager manager;
    /**
     * What {@link #changesSeen} was when the view was taken.
     */
    private final int generation;
    private final Lists lists;
    private final boolean buffering;
    /**
     * What the plugin wanted changed, in the order it asked. Only filled on the buffering view.
     */
    final List<Change> changes;

    private IngredientView(IIngredientManager manager, int generation, Lists lists, boolean buffering) {
        this.manager = manager;
        this.generation = generation;
        this.lists = lists;
        this.buffering = buffering;
        changes = buffering ? new ArrayList<>() : Collections.emptyList();
    }

    /**
     * The capture of the lists as they are now, reused for the same manager while no change has
     * gone through since.
     */
    static IngredientView capture(IIngredientManager manager) {
        IngredientView last = IngredientView.last;
        if (last != null && last.manager == manager && last.generation == changesSeen) return last;
        Map<IIngredientType<?>, List<ITypedIngredient<?>>> typed = new IdentityHashMap<>();
        for (IIngredientType<?> type : manager.getRegisteredIngredientTypes()) {
            typed.put(type, Collections.unmodifiableList(new ArrayList<>(manager.getAllTypedIngredients(type))));
        }
        IngredientView.last = new IngredientView(manager, changesSeen, new Lists(typed), false);
        return IngredientView.last;
    }

    /**
     * The same reading, with changes recorded on it held back from JEI.
     */
    IngredientView buffering() {
        return new IngredientView(manager, generation, lists, true);
    }

    /**
     * The same reading without the buffering.
     */
    IngredientView reading() {
        return buffering ? new IngredientView(manager, generation, lists, false) : this;
    }

    /** Drops the last capture so the next one reads the lists anew. */
    static void forget() {
        last = null;
    }

    /** Makes this view the one read on the current thread. */
    void begin() {
        ACTIVE.set(this);
    }

    /** Clears the current thread's view. */
    static void end() {
        ACTIVE.remove();
    }

    /**
     * The ingredients of one type as the current thread's view holds them. Null when no view is
     * active or the type is not in it, leaving JEI to answer.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <V> Collection<V> all(IIngredientType<V> type) {
        IngredientView view = ACTIVE.get();
        if (view == null) return null;
        List<?> list = view.lists.plain(type);
        return list == null ? null : (Collection) list;
    }

    /** The typed ingredients of one type, as {@link #all} hands out the plain ones. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <V> Collection<ITypedIngredient<V>> allTyped(IIngredientType<V> type) {
        IngredientView view = ACTIVE.get();
        if (view == null) return null;
        List<?> list = view.lists.typed.get(type);
        return list == null ? null : (Collection) list;
    }

    /**
     * Holds a change back on the current thread's buffering view and returns true; otherwise
     * counts it as seen and returns false, so the caller lets it go through to JEI.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean record(boolean add, IIngredientType<?> type, Collection<?> ingredients) {
        IngredientView buffered = ACTIVE.get();
        if (buffered != null && buffered.buffering) {
            buffered.changes.add(new Change(add, type, new ArrayList<>(ingredients)));
            return true;
        }
        changesSeen++;
        return false;
    }

    /** Hands what {@link #record} held back to JEI, in order. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void apply(IIngredientManager manager, List<Change> changes) {
        for (Change change : changes) {
            if (change.add) {
                manager.addIngredientsAtRuntime((IIngredientType) change.type, (List) change.ingredients);
            } else {
                manager.removeIngredientsAtRuntime((IIngredientType) change.type, (List) change.ingredients);
            }
        }
    }

    /**
     * A view with these changes made to its own lists: an add fills in what is missing by uid,
     * a remove takes out what is there.
     */
    IngredientView with(List<Change> changes) {
        if (changes.isEmpty()) return this;
        Map<IIngredientType<?>, List<ITypedIngredient<?>>> typed = new IdentityHashMap<>(lists.typed);
        for (Change change : changes) edit(change, typed);
        return new IngredientView(manager, generation, new Lists(typed), buffering);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void edit(Change change, Map<IIngredientType<?>, List<ITypedIngredient<?>>> typed) {
        IIngredientType type = change.type;
        IIngredientHelper helper = manager.getIngredientHelper(type);
        Map<Object, ITypedIngredient<?>> current = new LinkedHashMap<>();
        List<ITypedIngredient<?>> list = typed.get(type);
        if (list != null) {
            for (ITypedIngredient<?> i : list) {
                current.put(helper.getUid(i.getIngredient(), UidContext.Ingredient), i);
            }
        }
        for (Object ingredient : change.ingredients) {
            Object uid = helper.getUid(ingredient, UidContext.Ingredient);
            if (!change.add) {
                current.remove(uid);
            } else if (!current.containsKey(uid)) {
                Optional<ITypedIngredient<?>> made = manager.createTypedIngredient(type, ingredient);
                made.ifPresent(typedIngredient -> current.put(uid, typedIngredient));
            }
        }
        typed.put(type, Collections.unmodifiableList(new ArrayList<>(current.values())));
    }

    private static final class Lists {
        final Map<IIngredientType<?>, List<ITypedIngredient<?>>> typed;
        private final Map<IIngredientType<?>, List<?>> plain = new ConcurrentHashMap<>();

        Lists(Map<IIngredientType<?>, List<ITypedIngredient<?>>> typed) {
            this.typed = typed;
        }

        List<?> plain(IIngredientType<?> type) {
            List<ITypedIngredient<?>> from = typed.get(type);
            if (from == null) return null;
            return plain.computeIfAbsent(type, k -> {
                List<Object> out = new ArrayList<>(from.size());
                for (int i = 0; i < from.size(); i++) {
                    out.add(from.get(i).getIngredient());
                }
                return Collections.unmodifiableList(out);
            });
        }
    }

    static final class Change {
        final boolean add;
        final IIngredientType<?> type;
        final List<?> ingredients;

        Change(boolean add, IIngredientType<?> type, List<?> ingredients) {
            this.add = add;
            this.type = type;
            this.ingredients = ingredients;
        }
    }
}

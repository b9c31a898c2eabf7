package net.milelor.jeioptimizations.jei;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import it.unimi.dsi.fastutil.ints.IntSet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.runtime.IIngredientManager;

import net.milelor.jeioptimizations.JeiOptimizations;

/**
 * Keeps the uids of the ingredients in large recipe slots, so that matching a focus against such a
 * slot does not compute every uid again on each lookup.
 *
 * <p>The uids are kept per slot list and uid context, computed on first use or warmed ahead from the
 * recipes JEI holds. Equal uids share one instance.
 */
public final class SlotIds {

    /** Slots smaller than this are matched JEI's own way. */
    private static final int MIN_SIZE = 16;
    /** Upper bound on the uids collected for warming. */
    private static final long MAX_WARM_IDS = 8_000_000;

    /** Marks an ingredient whose id has not been computed yet. */
    private static final Object NOT_YET = new Object();

    /** Slot list to its uids per context; weakly keyed, so the entries go with the lists. */
    private static final Cache<List<?>, Object[][]> KEPT = CacheBuilder.newBuilder().weakKeys().build();

    /** Canonical instances of the uids, so that equal ones are kept once. */
    private static final ConcurrentMap<Object, Object> SAME = new ConcurrentHashMap<>();

    public static volatile boolean available;

    private SlotIds() {
    }

    private static boolean on() {
        return available && JeiOptimizations.active && JeiOptimizations.config.keepSlotIds;
    }

    /**
     * Compares the focused element with every ingredient of one slot, taking the ids from memory when
     * there are some. Returns whether anything matched, or null to say that it could not be done and
     * what JEI does must happen instead.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Boolean matches(
            List<? extends ITypedIngredient<?>> ingredients,
            IFocus<T> focus,
            UidContext context,
            IntSet results,
            IIngredientManager manager
    ) {
        int size = ingredients.size();
        if (size < MIN_SIZE || !on()) {
            return null;
        }
        Object[] ids = ids(ingredients, context);
        if (ids == null) {
            return null;
        }
        ITypedIngredient<T> value = focus.getTypedValue();
        IIngredientType<T> type = value.getType();
        IIngredientHelper<T> helper = manager.getIngredientHelper(type);
        Object focusId = helper.getUid(value, context);
        boolean found = false;
        for (int i = 0; i < size; i++) {
            ITypedIngredient<?> typed = ingredients.get(i);
            if (typed == null) {
                continue;
            }
            ITypedIngredient<T> ingredient = typed.cast(type);
            if (ingredient == null) {
                continue;
            }
            Object id = ids[i];
            if (id == NOT_YET) {
                id = same(helper.getUid(ingredient, context));
                ids[i] = id;
            }
            if (focusId.equals(id)) {
                results.add(i);
                found = true;
            }
        }
        return found;
    }

    /** The list's ids for a context, created on first use - or null when the cache could not give them. */
    private static Object[] ids(
            List<?> ingredients,
            UidContext context
    ) {
        try {
            Object[][] perContext = KEPT.get(ingredients,
                    () -> new Object[UidContext.values().length][]);
            Object[] ids = perContext[context.ordinal()];
            if (ids == null || ids.length != ingredients.size()) {
                ids = new Object[ingredients.size()];
                Arrays.fill(ids, NOT_YET);
                perContext[context.ordinal()] = ids;
            }
            return ids;
        } catch (ExecutionException mutated) {
            return null;
        }
    }

    /** The shared instance of this id. */
    private static Object same(Object id) {
        if (id == null) {
            return null;
        }
        Object kept = SAME.putIfAbsent(id, id);
        return kept != null ? kept : id;
    }

    /**
     * Prepares warming the ids of the large slots of the recipes JEI holds; the work itself is done
     * in slices by warmStep.
     */
    static void warmLater(Object recipeManager, IIngredientManager manager) {
        stopWarm();
        if (!on() || recipeManager == null || manager == null) {
            return;
        }
        try {
            Object dataMap = field(recipeManager, "recipeTypeDataMap");
            warmTypes = new ArrayList<>(((Map<?, ?>) field(dataMap, "uidMap")).values());
        } catch (ReflectiveOperationException | RuntimeException e) {
            JeiOptimizations.log.line("R/U slot ids: JEI's recipe data is not laid out as expected ("
                    + e + "); worked out on each first lookup instead");
            return;
        }
        warmManager = manager;
        warmLists = new ArrayList<>();
        nextIndex = 0;
        nextList = 0;
        nextType = 0;
        warmNanos = 0;
        warmIds = 0;
    }

    /** Whether there is warming left to do. */
    public static boolean warming() {
        return warmTypes != null;
    }

    /** Ends the warming and drops what it collected. */
    static void stopWarm() {
        warmTypes = null;
        warmLists = null;
        warmManager = null;
    }

    // State of the warming, carried from one slice to the next.
    private static List<Object> warmTypes;
    private static List<List<?>> warmLists;
    private static IIngredientManager warmManager;
    private static int nextType;
    private static int nextList;
    private static int nextIndex;
    private static long warmIds;
    private static long warmNanos;

    /** One slice of the warming: collect the large recipe slots, then compute their ids, within the budget. */
    public static void warmStep(long budgetNanos) {
        if (warmTypes == null) {
            return;
        }
        long t0 = System.nanoTime();
        long deadline = t0 + budgetNanos;
        try {
            while (nextType < warmTypes.size() && warmIds < MAX_WARM_IDS) {
                if (System.nanoTime() >= deadline) {
                    return;
                }
                collect(warmTypes.get(nextType++));
            }
            while (nextList < warmLists.size()) {
                List<?> list = warmLists.get(nextList);
                Object[] ids = ids(list, UidContext.Ingredient);
                while (ids != null && nextIndex < list.size()) {
                    if ((nextIndex & 31) == 0 && System.nanoTime() >= deadline) {
                        return;
                    }
                    Object typed = list.get(nextIndex);
                    if (typed != null && ids[nextIndex] == NOT_YET) {
                        try {
                            @SuppressWarnings({"rawtypes", "unchecked"})
                            ITypedIngredient t = (ITypedIngredient) typed;
                            IIngredientHelper helper = warmManager.getIngredientHelper(t.getType());
                            ids[nextIndex] = same(helper.getUid(t, UidContext.Ingredient));
                        } catch (RuntimeException | LinkageError e) {
                            // Leaves the position to be computed when it is needed.
                        }
                    }
                    nextIndex++;
                }
                nextList++;
                nextIndex = 0;
            }
            JeiOptimizations.log.line(String.format(
                    "R/U slot ids ready: %d large slots, %d ids, client thread %.0f ms%s",
                    warmLists.size(), warmIds, (warmNanos + System.nanoTime() - t0) / 1e6,
                    warmIds >= MAX_WARM_IDS ? " (the rest on first use)" : ""));
            stopWarm();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            JeiOptimizations.log.line(
                    "R/U slot ids: warm-up stopped (" + e + "); the rest is worked out on first use");
            stopWarm();
        } finally {
            if (warmTypes != null) {
                warmNanos += System.nanoTime() - t0;
            }
        }
    }

    /** Collects the large slots of one recipe type's recipes, reflectively. */
    private static void collect(Object recipeTypeData) throws ReflectiveOperationException {
        Map<?, ?> links = (Map<?, ?>) field(recipeTypeData, "focusLinks");
        for (Object perRecipe : links.values()) {
            for (Object link : (Collection<?>) perRecipe) {
                for (Object slot : (Collection<?>) call(link, "slots")) {
                    List<?> ingredients = (List<?>) call(slot, "ingredients");
                    if (ingredients.size() < MIN_SIZE) {
                        continue;
                    }
                    warmLists.add(ingredients);
                    warmIds += ingredients.size();
                }
            }
        }
    }

    private static final ConcurrentMap<String, Field> FIELDS = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, Method> METHODS = new ConcurrentHashMap<>();

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        String key = owner.getClass().getName() + "#" + name;
        Field f = FIELDS.get(key);
        if (f == null) {
            f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            FIELDS.put(key, f);
        }
        return f.get(owner);
    }

    private static Object call(Object owner, String name) throws ReflectiveOperationException {
        String key = owner.getClass().getName() + "#" + name;
        Method m = METHODS.get(key);
        if (m == null) {
            m = owner.getClass().getMethod(name);
            m.setAccessible(true);
            METHODS.put(key, m);
        }
        return m.invoke(owner);
    }
}

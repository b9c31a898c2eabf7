package net.milelor.jeioptimizations.jei;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.recipes.RecipeManagerInternal;

import net.milelor.jeioptimizations.core.Fingerprint;

/**
 * Fingerprints of a pack's recipes, built from JEI's own ingredient suppliers found by reflection.
 */
public final class Fingerprints {
    /** The roles hashed into a recipe's fingerprint. */
    private static final RecipeIngredientRole[] ROLES = {
        RecipeIngredientRole.INPUT, RecipeIngredientRole.OUTPUT
    };

    /** The identity hash code in a name: stable within a run, not between them. */
    private static final Pattern IDENTITY = Pattern.compile("@[0-9a-f]{4,16}");

    /**
     * {@code IngredientSupplierHelper.getIngredientSupplier}, resolved once: the form whose last
     * argument is not a {@code Set} is preferred, else the one taking the roles as a {@code Set}.
     */
    private static final Method SUPPLIER = findSupplier();

    /** Whether the fourth argument is JEI's context map. */
    private static final boolean SUPPLIER_CONTEXT = SUPPLIER != null
        && SUPPLIER.getParameterCount() > 3
        && SUPPLIER.getParameterTypes()[3].getSimpleName().endsWith("ContextMap");

    /** The recipe manager's context map; only the context shape needs it. */
    private static volatile Object contextMap;

    /**
     * Declared after SUPPLIER because static fields initialise in order and findGetIngredients
     * reads it.
     */
    private static final Method GET_INGREDIENTS = findGetIngredients();

    private Fingerprints() {
    }

    /** Whether JEI's ingredient supplier and its getIngredients were both found. */
    public static boolean available() {
        // Both are needed: the supplier builds the ingredients and getIngredients reads them.
        return SUPPLIER != null && GET_INGREDIENTS != null;
    }

    /**
     * Fingerprints a captured recipe snapshot in one go.
     */
    public static Fingerprint of(RecipeBuffer buffer, RecipeManagerInternal recipes, IIngredientManager ingredients)
        throws ReflectiveOperationException {
        Run run = new Run(buffer, recipes, ingredients);
        // A Long.MAX_VALUE deadline is never reached, so this single step always runs to the end.
        run.step(Long.MAX_VALUE);
        return run.result;
    }

    /**
     * A fingerprint that can be worked a bounded slice at a time.
     */
    static final class Run {
        final Fingerprint result = new Fingerprint();
        private final RecipeBuffer buffer;
        private final RecipeManagerInternal recipes;
        private final IIngredientManager ingredients;
        /** Cursors into the captured recipe lists, resumable mid block. */
        private int list;
        private int index;
        private IRecipeCategory<?> category;
        private String typeUid;
        long done;

        Run(RecipeBuffer buffer, RecipeManagerInternal recipes, IIngredientManager ingredients) {
            this.buffer = buffer;
            this.recipes = recipes;
            this.ingredients = ingredients;
            // Reads the context map before any invoke needs it.
            Fingerprints.contextOf(recipes);
        }

        /**
         * Works until the deadline. Reaching the end returns true with the fingerprint complete;
         * reaching the deadline first returns false, and a later call picks up exactly there.
         */
        boolean step(long deadline) throws ReflectiveOperationException {
            while (list < buffer.types.size()) {
                IRecipeType<?> type = buffer.types.get(list);
                List<?> raw = buffer.lists.get(list);
                // Index 0 marks the start of a list; a run resumed mid list keeps the category and
                // uid from the earlier call.
                if (index == 0) {
                    category = recipes.getRecipeCategory(type);
                    typeUid = type.getUid().toString();
                }
                while (index < raw.size()) {
                    // Checked before each recipe, so a deadline already past returns false with no
                    // progress. The deadline must come from System.nanoTime.
                    if (System.nanoTime() >= deadline) {
                        return false;
                    }
                    // Recipes of a type without a category are skipped.
                    if (category != null) {
                        add(result, typeUid, category, raw.get(index), ingredients);
                    }
                    index++;
                    // Counts every recipe passed, including ones skipped for having no category.
                    done++;
                }
                list++;
                index = 0;
            }
            return true;
        }
    }

    /**
     * Hashes one handled recipe's input and output ingredient uids under its recipe type.
     */
    private static <T> void add(Fingerprint f, String typeUid, IRecipeCategory<?> rawCategory, Object raw,
                                IIngredientManager ingredients) throws ReflectiveOperationException {
        // The recipe lists are captured raw.
        @SuppressWarnings("unchecked")
        IRecipeCategory<T> category = (IRecipeCategory<T>) rawCategory;
        @SuppressWarnings("unchecked")
        T recipe = (T) raw;
        // An unhandled recipe adds nothing to the fingerprint, not even an empty recipe.
        if (!category.isHandled(recipe)) {
            return;
        }
        Object supplier = invoke(recipe, category, ingredients);
        f.beginRecipe();
        for (RecipeIngredientRole role : ROLES) {
            // The role's ordinal tags the uid, so the fingerprint depends on the order of JEI's
            // role enum.
            for (Object typed : (Collection<?>) GET_INGREDIENTS.invoke(supplier, role)) {
                f.ingredient(role.ordinal(), uid(ingredients, (ITypedIngredient<?>) typed));
            }
        }
        f.endRecipe(typeUid);
    }

    /**
     * Hashes one recipe from its ingredient supplier and records the uid of every one of its
     * ingredients in {@code uids}.
     */
    static void add(Fingerprint f, String typeUid, Object supplier, IIngredientManager ingredients,
                    Map<Object, Object> uids) {
        f.beginRecipe();
        // Every role is walked so uids holds every ingredient, not just the hashed ones.
        for (RecipeIngredientRole role : RecipeIngredientRole.values()) {
            // Every role's uids are recorded; only inputs and outputs are hashed.
            boolean hashed = role == RecipeIngredientRole.INPUT || role == RecipeIngredientRole.OUTPUT;
            for (Object o : ingredients(supplier, role)) {
                ITypedIngredient<?> typed = (ITypedIngredient<?>) o;
                Object uid = Precompute.uidOf(typed, ingredients);
                uids.put(typed, uid);
                if (hashed) {
                    // Built in the same type-uid, space, stable-uid form as uid(), so both add
                    // forms hash ingredients alike.
                    f.ingredient(role.ordinal(), typed.getType().getUid() + " " + stable(uid));
                }
            }
        }
        f.endRecipe(typeUid);
    }

    /** The ingredient collection for one role, unwrapping the reflective call's envelope. */
    private static Collection<?> ingredients(Object supplier, RecipeIngredientRole role) {
        try {
            return (Collection<?>) GET_INGREDIENTS.invoke(supplier, role);
        } catch (InvocationTargetException e) {
            throw rethrown(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ingredient supplier JEI builds for one recipe. */
    public static Object supplier(Object recipe, IRecipeCategory<?> category,
                                  IIngredientManager ingredients) {
        try {
            return invoke(recipe, category, ingredients);
        } catch (InvocationTargetException e) {
            throw rethrown(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Unwraps the reflective call's envelope, keeping a runtime or error's own shape. */
    private static RuntimeException rethrown(InvocationTargetException e) {
        // Runtime exceptions are returned for the caller to throw; errors are thrown here; checked
        // causes are wrapped.
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new IllegalStateException(cause);
    }

    private static Object invoke(Object recipe, IRecipeCategory<?> category, IIngredientManager ingredients)
        throws ReflectiveOperationException {
        // The three fixed arguments come first, then the context map if this form takes one, then
        // the role set if one is left.
        Object[] args = new Object[SUPPLIER.getParameterCount()];
        args[0] = recipe;
        args[1] = category;
        args[2] = ingredients;
        int next = 3;
        if (SUPPLIER_CONTEXT) {
            // The context shape cannot be called without the recipe manager's map.
            Object context = contextMap;
            if (context == null) {
                throw new IllegalStateException("JEI's recipe context map was not seen");
            }
            args[next++] = context;
        }
        if (next < args.length) {
            // The Set form is given every role, so getIngredients can answer for any of them.
            args[next] = EnumSet.allOf(RecipeIngredientRole.class);
        }
        // The supplier method is static, so there is no receiver.
        return SUPPLIER.invoke(null, args);
    }

    /**
     * Reads JEI's context map from the recipe manager once, when the supplier needs it.
     */
    static void contextOf(Object recipeManager) {
        // A failed read leaves the map null, so the next Run tries again.
        if (SUPPLIER_CONTEXT && contextMap == null) {
            try {
                // Only the recipe manager's own class is searched; a field declared in a
                // superclass is not found.
                Field f = recipeManager.getClass().getDeclaredField("contextMap");
                f.setAccessible(true);
                contextMap = f.get(recipeManager);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Left unset: invoke reports the missing map.
            }
        }
    }

    /** The uid the supplier records, with run-local identity codes normalised. */
    static <V> String uid(IIngredientManager ingredients, ITypedIngredient<V> typed) {
        IIngredientHelper<V> helper = ingredients.getIngredientHelper(typed.getType());
        return typed.getType().getUid() + " " + stable(helper.getUid(typed, UidContext.Recipe));
    }

    /** The uid's text with identity hash codes removed, so it is the same between runs. */
    private static String stable(Object uid) {
        String s = String.valueOf(uid);
        // The regex is skipped when there is no '@'. "Foo@1a2b3c" becomes "Foo@".
        return s.indexOf('@') < 0 ? s : IDENTITY.matcher(s).replaceAll("@");
    }

    private static Method findGetIngredients() {
        if (SUPPLIER == null) {
            return null;
        }
        try {
            // Looked up on the declared return type, which must expose a public
            // getIngredients(RecipeIngredientRole).
            return SUPPLIER.getReturnType().getMethod("getIngredients", RecipeIngredientRole.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Method findSupplier() {
        try {
            Class<?> helper = Class.forName("mezz.jei.library.util.IngredientSupplierHelper");
            Method withRoles = null;
            for (Method m : helper.getMethods()) {
                // Forms with fewer than three parameters are skipped because invoke always fills
                // three.
                if (!m.getName().equals("getIngredientSupplier") || m.getParameterCount() < 3) {
                    continue;
                }
                Class<?> last = m.getParameterTypes()[m.getParameterCount() - 1];
                if (!Set.class.isAssignableFrom(last)) {
                    // The first form not ending in a Set wins at once; a Set form is kept only as
                    // a fallback, and of several the last one listed wins.
                    return m;
                }
                withRoles = m;
            }
            return withRoles;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}

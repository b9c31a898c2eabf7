package net.milelor.jeioptimizations.jei;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.IIngredientTypeWithSubtypes;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IIngredientManager;

import net.milelor.jeioptimizations.compat.JeiLayout;

/** Hands the prepared suppliers and UIDs to the code that builds recipe layouts. */
public final class Precompute {

	/**
	 * Per thread: only code between begin() and end() on the same thread sees these maps.
	 */
	private static final ThreadLocal<Map<Object, Map<Object, Object>>> ACTIVE = new ThreadLocal<>();
	/** typed ingredient → the UID it was prepared with */
	private static final ThreadLocal<Map<Object, Object>> UIDS = new ThreadLocal<>();

	public static final boolean TYPED_UIDS = true;

	public static final boolean CONTEXT_ROLES = true;

	public static volatile boolean available = true;

	private Precompute() {}

	static void begin(Map<Object, Map<Object, Object>> suppliers, Map<Object, Object> uids) {
		ACTIVE.set(suppliers);
		UIDS.set(uids);
	}

	/**
	 * remove() rather than set(null), so nothing stays attached to a pooled thread.
	 */
	static void end() {
		ACTIVE.remove();
		UIDS.remove();
	}

	/** The UID prepared for this typed ingredient, by identity. Null when none is set. */
	public static Object uid(Object typedIngredient) {
		Map<Object, Object> uids = UIDS.get();
		return uids == null ? null : uids.get(typedIngredient);
	}

	/** The recipe-context UID of a typed ingredient; the base for ingredients without subtypes. */
	static <T> Object uidOf(ITypedIngredient<T> typed, IIngredientManager ingredients) {
		IIngredientType<T> type = typed.getType();
		IIngredientHelper<T> helper = ingredients.getIngredientHelper(type);
		// When JeiLayout.uids() is 2, the typed ingredient itself goes to the helper.
		if (JeiLayout.uids() == 2) return helper.getUid(typed, UidContext.Recipe);
		T ingredient = typed.getIngredient();
		// An ingredient type with subtypes, for an ingredient without them, uses its base object
		// as the UID.
		if (type instanceof IIngredientTypeWithSubtypes sub && !helper.hasSubtypes(ingredient)) {
			return sub.getBase(ingredient);
		}
		return helper.getUid(ingredient, UidContext.Recipe);
	}

	/** The prepared supplier of a recipe; consumes the entry. */
	public static Object take(Object recipe, Object category) {
		Map<Object, Map<Object, Object>> all = ACTIVE.get();
		if (all == null) return null;
		Map<Object, Object> suppliers = all.get(category);
		// Removed on read, so each prepared supplier is used at most once. A second call returns
		// null.
		return suppliers == null ? null : suppliers.remove(recipe);
	}

	/**
	 * The prepared supplier, or one computed now when none was prepared.
	 */
	public static Object bridge(Object recipe, IRecipeCategory<?> category, IIngredientManager ingredients) {
		Object made = take(recipe, category);
		// With nothing prepared, the supplier is computed now on the calling thread.
		return made != null ? made : Fingerprints.supplier(recipe, category, ingredients);
	}

	private static volatile Set<RecipeIngredientRole> roles;

	/** Keeps the first set of roles seen. */
	public static void seeRoles(Set<RecipeIngredientRole> used) {
		// Later calls never replace the first set. The copy is unaffected by changes to the
		// caller's set.
		if (roles == null && used != null) roles = EnumSet.copyOf(used);
	}

	/** The supplier for one recipe; null means none. */
	static <T> Object compute(T recipe, IRecipeCategory<T> category, IIngredientManager ingredients) {
		return Fingerprints.supplier(recipe, category, ingredients);
	}
}

// Stand-in for JEI's ITypedIngredient: an ingredient together with its type.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    IIngredientType<T> getType();

    T getIngredient();

    /** This ingredient as one of the given type, or null when it is of another type. */
    @SuppressWarnings("unchecked")
    default <V> ITypedIngredient<V> cast(IIngredientType<V> type) {
        return getType() == type ? (ITypedIngredient<V>) this : null;
    }
}

// Stand-in for JEI's IIngredientType: a kind of ingredient (item stacks here).
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    String getUid();
}

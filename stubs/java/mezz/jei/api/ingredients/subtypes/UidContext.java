// Stand-in for JEI's UidContext: what a uid is asked for.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient, Recipe
}

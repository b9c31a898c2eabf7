// Stand-in for JEI's IRecipeCategory: one kind of recipe and how its slots are laid out.
package mezz.jei.api.recipe.category;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.types.IRecipeType;

public interface IRecipeCategory<T> {
    IRecipeType<T> getRecipeType();

    void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses);

    default boolean isHandled(T recipe) {
        return true;
    }
}

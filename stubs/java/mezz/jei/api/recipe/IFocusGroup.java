// Stand-in for JEI's IFocusGroup: the focuses a recipe is laid out for.
package mezz.jei.api.recipe;

public interface IFocusGroup {
    IFocusGroup EMPTY = new IFocusGroup() {
    };
}

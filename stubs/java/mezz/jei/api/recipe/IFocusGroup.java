// Stand-in for JEI's IFocusGroup: the focuses a recipe is laid out for.
package mezz.jei.api.recipe;

import java.util.List;

public interface IFocusGroup {
    IFocusGroup EMPTY = List::of;

    List<IFocus<?>> getAllFocuses();
}

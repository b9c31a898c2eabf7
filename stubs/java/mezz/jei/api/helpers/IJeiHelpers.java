// Stand-in for JEI's IJeiHelpers: helpers handed to plugins (the focus factory here).
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IFocusFactory getFocusFactory();
}

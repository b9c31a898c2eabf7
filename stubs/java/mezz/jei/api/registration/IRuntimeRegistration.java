// Stand-in for JEI's IRuntimeRegistration: what the GUI plugin builds the runtime's screens from.
package mezz.jei.api.registration;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.runtime.IIngredientManager;

public interface IRuntimeRegistration {
    IIngredientManager getIngredientManager();

    IJeiHelpers getJeiHelpers();
}

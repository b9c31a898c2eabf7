// Stand-in for JEI's JeiEventHandlers: JEI's reaction to keys on a screen: the show-recipe or show-uses key over
// a filled slot of a container screen opens the recipes or uses of its stack.
package mezz.jei.gui.startup;

import com.mojang.blaze3d.platform.InputConstants;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiKeyMappings;
import mezz.jei.api.runtime.IRecipesGui;
import mezz.jei.common.Internal;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.world.inventory.Slot;

public final class JeiEventHandlers {
    private final IRecipesGui recipesGui;
    private final IFocusFactory focusFactory;

    public JeiEventHandlers(IRecipesGui recipesGui, IFocusFactory focusFactory) {
        this.recipesGui = recipesGui;
        this.focusFactory = focusFactory;
    }

    /** True when JEI took the key. */
    public boolean onKeyPressed(Screen screen, int keyCode, int scanCode) {
        if (!(screen instanceof AbstractContainerScreen<?> container)) return false;
        Slot slot = container.getSlotUnderMouse();
        if (slot == null || !slot.hasItem()) return false;
        IJeiKeyMappings keys = Internal.getKeyMappings();
        InputConstants.Key key = InputConstants.getKey(new KeyEvent(keyCode, scanCode, 0));
        RecipeIngredientRole role = keys.getShowRecipe().isActiveAndMatches(key) ? RecipeIngredientRole.OUTPUT
                : keys.getShowUses().isActiveAndMatches(key) ? RecipeIngredientRole.INPUT : null;
        if (role == null) return false;
        recipesGui.show(focusFactory.createFocus(role, VanillaTypes.ITEM_STACK, slot.getItem().copy()));
        return true;
    }
}

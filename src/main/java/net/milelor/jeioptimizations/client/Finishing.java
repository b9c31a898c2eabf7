package net.milelor.jeioptimizations.client;

import com.mojang.blaze3d.platform.InputConstants;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.Internal;
import mezz.jei.common.input.IInternalKeyMappings;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.jei.Load;
import net.milelor.jeioptimizations.jei.Publication;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Finishes the loading on request. While JEI is held back, pressing JEI's show-recipe, show-uses
 * or toggle-overlay key runs the rest of the load on the spot, under its own budget and behind a
 * progress screen; afterwards the recipes or uses asked for are opened.
 */
public final class Finishing {

    private static final Component TITLE = Component.translatable("jeioptimizations.finishing.title");
    private static final Component HINT = Component.translatable("jeioptimizations.finishing.hint");

    /**
     * This state is static, so only one finishing exists at a time. It lasts from the key press
     * until the load ends or Escape is pressed.
     */
    private static boolean active;
    private static RecipeIngredientRole role; // null: the item list
    private static ItemStack stack = ItemStack.EMPTY;
    private static Component progress = Component.empty();
    private static int shownPercent = -1;

    private Finishing() {
    }

    /**
     * Whether a finishing is in progress.
     */
    public static boolean active() {
        return active;
    }

    /**
     * Takes JEI's show-recipe, show-uses and toggle-overlay keys while JEI is held back, and every
     * key while a finishing is in progress. True when the key is taken.
     */
    public static boolean keyPressed(int keyCode, int scanCode, ItemStack hovered) {
        if (active) {
            // Escape ends the finishing without opening anything.
            if (keyCode == InputConstants.KEY_ESCAPE) {
                active = false;
            }
            return true; // swallow every key while finishing
        }
        // Outside the hold, JEI handles its own keys.
        if (!Publication.holding()) {
            return false;
        }
        IInternalKeyMappings internal = Internal.getKeyMappings();
        // The event is built with no modifiers, so only the key code and scan code are matched.
        InputConstants.Key key = InputConstants.getKey(new KeyEvent(keyCode, scanCode, 0));
        RecipeIngredientRole wanted;
        if (internal.getShowRecipe().isActiveAndMatches(key)) {
            wanted = RecipeIngredientRole.OUTPUT;
        } else if (internal.getShowUses().isActiveAndMatches(key)) {
            wanted = RecipeIngredientRole.INPUT;
        } else if (internal.getToggleOverlay().isActiveAndMatches(key)) {
            wanted = null;
        } else {
            return false;
        }
        // Toggle-overlay needs no stack. Recipes and uses do.
        if (wanted != null && hovered.isEmpty()) {
            return false; // nothing hovered: leave the key alone
        }
        role = wanted;
        // A copy, so the request does not follow changes to the hovered stack.
        stack = hovered.copy();
        // -1 makes the first render build the progress text even at 0%.
        shownPercent = -1;
        active = true;
        JeiOptimizations.log.line("finishing on request: " + (wanted == null ? "item list"
                : wanted == RecipeIngredientRole.OUTPUT ? "recipes" : "uses"));
        return true;
    }

    /**
     * Runs the load under the finishing budget and shows how far it is; once it is done, opens what
     * was asked for.
     */
    public static void render(GuiGraphicsExtractor g, Font font, int width, int height) {
        if (!active) {
            return;
        }
        // One slice of the load runs per rendered frame, bounded by the finishing budget.
        Load.step(JeiOptimizations.config.finishBudgetNanos);
        if (!Load.loading()) {
            // Cleared before showRequest, so a later frame does not open it again.
            active = false;
            showRequest();
            return;
        }
        // A progress of 0.437 gives 43.
        int percent = (int) (Load.progress() * 100);
        // The text is only rebuilt when the whole percent changes.
        if (percent != shownPercent) {
            shownPercent = percent;
            progress = Component.translatable("jeioptimizations.finishing.progress", percent);
        }
        int cx = width / 2;
        int cy = height / 2;
        // The bar is 200 px wide, 2 px per percent: 43% fills 86 px. The white border is 202 by 6.
        int left = cx - 100;
        g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010); // dims the screen
        g.fill(left - 1, cy - 1, left + 201, cy + 5, 0xFFFFFFFF);
        g.fill(left, cy, left + 200, cy + 4, 0xFF000000);
        g.fill(left, cy, left + 2 * percent, cy + 4, 0xFFFFFFFF);
        g.centeredText(font, TITLE, cx, cy - 24, 0xFFFFFFFF);
        g.centeredText(font, progress, cx, cy + 10, 0xFFA0A0A0);
        g.centeredText(font, HINT, cx, cy + 30, 0xFF808080);
    }

    private static void showRequest() {
        if (role == null || stack.isEmpty()) {
            return; // the item list was asked for: nothing to open
        }
        try {
            IJeiRuntime runtime = Internal.getJeiRuntime();
            runtime.getRecipesGui().show(runtime.getJeiHelpers().getFocusFactory()
                    .createFocus(role, VanillaTypes.ITEM_STACK, stack));
        } catch (RuntimeException | LinkageError e) {
            JeiOptimizations.LOG.warn("Could not open JEI for {}", stack, e);
        }
        // The stack is dropped once it has been shown or has failed to show.
        stack = ItemStack.EMPTY;
    }
}

package net.milelor.jeioptimizations.client;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.jei.Load;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A thin progress bar for JEI's loading, so that the player sees where the load stands. A GUI
 * element, not a dialogue window: input is never blocked.
 */
public final class LoadingBar {

    private static final int MIN_WIDTH = 40;

    private LoadingBar() {
    }

    /**
     * Draws a 2px bar from {@code top} down between {@code left} and {@code right}; nothing while
     * nothing is loading, while a finishing is shown, or when the space is too narrow for it.
     */
    public static void render(GuiGraphicsExtractor g, int left, int right, int top) {
        if (!JeiOptimizations.config.showProgress || !Load.loading() || Finishing.active()) {
            return;
        }
        int x0 = left + 4;
        int x1 = right - 4;
        if (x1 - x0 < MIN_WIDTH) {
            return;
        }
        int fill = x0 + (int) ((x1 - x0) * Load.progress());
        g.fill(x0, top, x1, top + 2, 0x80000000); // a darkened track behind it
        g.fill(x0, top, fill, top + 2, 0xC0FFFFFF);
    }
}

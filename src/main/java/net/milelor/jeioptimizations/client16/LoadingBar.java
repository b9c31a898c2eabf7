package net.milelor.jeioptimizations.client16;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.jei7.Load;
import net.minecraft.client.gui.AbstractGui;

/**
 * A thin progress strip drawn while a deferred recipe load is running. Drawn only when
 * progress is wanted and a load is live.
 */
public final class LoadingBar {
    /** Narrower than this, no strip is drawn. */
    private static final int MIN_WIDTH = 40;

    private LoadingBar() {}

    public static void render(MatrixStack pose, int left, int right, int top) {
        if (!JeiOptimizations.config.showProgress || !Load.loading()) {
            return;
        }
        int x0 = left + 4;
        int x1 = right - 4;
        if (x1 - x0 < MIN_WIDTH) {
            return;
        }
        int fill = x0 + (int) ((x1 - x0) * Load.progress());
        AbstractGui.func_238467_a_(pose, x0, top, x1, top + 2, 0x80000000);
        AbstractGui.func_238467_a_(pose, x0, top, fill, top + 2, 0xC0FFFFFF);
    }
}

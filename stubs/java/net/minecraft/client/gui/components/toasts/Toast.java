// Stand-in for Minecraft's Toast: a message drawn in the top right corner while it wants to be shown.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface Toast {
    enum Visibility {
        SHOW, HIDE
    }

    Visibility getWantedVisibility();

    /** Called every frame before drawing; {@code time} is the milliseconds the toast has been shown. */
    void update(ToastManager toasts, long time);

    /** Draws the toast with its top left corner at 0,0. */
    void extractRenderState(GuiGraphicsExtractor g, Font font, long time);

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }
}

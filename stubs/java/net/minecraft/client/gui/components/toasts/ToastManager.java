// Stand-in for Minecraft's ToastManager: the toasts shown, stacked down the top right corner.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class ToastManager {
    private final List<Toast> toasts = new ArrayList<>();
    private final List<Long> shownSince = new ArrayList<>();

    public void addToast(Toast toast) {
        toasts.add(toast);
        shownSince.add(System.currentTimeMillis());
    }

    /** Updates every toast, drops those that want to hide, and draws the others. */
    public void render(GuiGraphicsExtractor g) {
        int y = 0;
        for (int i = 0; i < toasts.size(); i++) {
            Toast toast = toasts.get(i);
            long time = System.currentTimeMillis() - shownSince.get(i);
            toast.update(this, time);
            if (toast.getWantedVisibility() == Toast.Visibility.HIDE) {
                toasts.remove(i);
                shownSince.remove(i--);
                continue;
            }
            int x = g.guiWidth() - toast.width();
            g.translate(x, y);
            toast.extractRenderState(g, Minecraft.getInstance().font, time);
            g.translate(-x, -y);
            y += toast.height();
        }
    }
}

// Stand-in for Minecraft's Gui: the in-game overlay; here only its toasts.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.toasts.ToastManager;

public class Gui {
    private final ToastManager toasts = new ToastManager();

    public ToastManager toastManager() {
        return toasts;
    }
}

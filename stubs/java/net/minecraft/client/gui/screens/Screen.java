// Stand-in for Minecraft's Screen: a GUI screen of a size, drawn each frame.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Screen {
    public int width = Minecraft.GUI_WIDTH;
    public int height = Minecraft.GUI_HEIGHT;
    protected final Component title;

    public Screen(Component title) {
        this.title = title;
    }

    public Minecraft getMinecraft() {
        return Minecraft.getInstance();
    }

    /** Draws the screen; the host calls it every frame. */
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.centeredText(getMinecraft().font, title, width / 2, 8, 0xFFFFFFFF);
    }
}

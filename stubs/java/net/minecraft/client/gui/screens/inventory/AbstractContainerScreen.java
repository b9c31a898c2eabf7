// Stand-in for Minecraft's AbstractContainerScreen: a screen of slots in a panel; the host hovers a slot.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

public class AbstractContainerScreen<T> extends Screen {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    public final List<Slot> slots = new ArrayList<>();
    /** The slot under the mouse, or null. */
    public Slot hoveredSlot;

    public AbstractContainerScreen(Component title) {
        super(title);
    }

    public int getGuiLeft() {
        return (width - imageWidth) / 2;
    }

    public int getGuiTop() {
        return (height - imageHeight) / 2;
    }

    public int getXSize() {
        return imageWidth;
    }

    public Slot getSlotUnderMouse() {
        return hoveredSlot;
    }

    /** Draws the panel, the title, the slots with their items, and the hovered slot lighter. */
    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Ignores mouseX and mouseY; Minecraft's render sets hoveredSlot to the slot under the
        // cursor.
        int left = getGuiLeft();
        int top = getGuiTop();
        g.fill(left, top, left + imageWidth, top + imageHeight, 0xFF373737);
        g.fill(left + 1, top + 1, left + imageWidth - 1, top + imageHeight - 1, 0xFFC6C6C6);
        g.text(getMinecraft().font, title, left + 8, top + 6, 0xFF404040, false);
        for (Slot slot : slots) {
            int x = left + slot.x;
            int y = top + slot.y;
            g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
            g.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
            g.item(slot.getItem(), x, y);
            if (slot == hoveredSlot) g.fill(x, y, x + 16, y + 16, 0x80FFFFFF);
        }
    }
}

// Stand-in for Minecraft's client: the world, the player, the screen, the toasts and the frame the host runs.
package net.minecraft.client;

import java.util.function.BiConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    /** The GUI size every frame is drawn at. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private static final Minecraft INSTANCE = new Minecraft();

    /** The world, null outside of one. */
    public volatile ClientLevel level;
    /** The player, null outside of a world. */
    public LocalPlayer player;
    /** The open screen, null for none. */
    public Screen screen;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    /** Where the mouse is, in GUI pixels. */
    public int mouseX;
    public int mouseY;
    /** The host's: called after the screen is drawn and before the toasts (the loaders' screen render event). */
    public BiConsumer<Screen, GuiGraphicsExtractor> screenRendered;
    private Thread thread = Thread.currentThread();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        if (screen != null) {
            screen.width = GUI_WIDTH;
            screen.height = GUI_HEIGHT;
        }
        this.screen = screen;
    }

    /** Whether this is the client (render) thread. */
    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** The host's: the thread it runs the game on. */
    public void setGameThread(Thread thread) {
        this.thread = thread;
    }

    /** One frame: the screen and the toasts are drawn; the stand-in has no client tick to run for {@code tick}. */
    public void runTick(boolean tick) {
        renderFrame();
    }

    /** Draws the screen, if any, and the toasts into a new frame. */
    public GuiGraphicsExtractor renderFrame() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        Screen shown = screen;
        if (shown != null) {
            shown.render(g, mouseX, mouseY);
            if (screenRendered != null) screenRendered.accept(shown, g);
        }
        gui.toastManager().render(g);
        return g;
    }
}

// Part of the stand-in host (not of the mod): what the host does the way the chosen loader does it: filling the
// loader's mod list and game dir, starting the mod's entry, and firing the loader's events.
package host.game;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

interface LoaderSide {
    static LoaderSide of(String loader) {
        return switch (loader) {
            case "forge" -> new ForgeSide();
            case "neoforge" -> new NeoForgeSide();
            case "fabric" -> new FabricSide();
            default -> throw new IllegalArgumentException("unknown loader " + loader);
        };
    }

    /** Fills the loader's mod list and game dir. */
    void fill(Map<String, String> mods, Path gameDir);

    /** Starts the constructed entry, where the loader does more than construct it. */
    default void start(Object entry) {
    }

    /** The loader's event at the start of a frame. */
    void frameStarted();

    /** The loader's event at the end of a client tick. */
    void clientTickEnded();

    /** The loader's event after the screen is drawn. */
    void screenRendered(Screen screen, GuiGraphicsExtractor g);

    /** Posts a key press on the screen: whether a listener took it, or null where the loader has no such event. */
    Boolean keyPressed(Screen screen, int keyCode);

    /** Posts a left click on the screen: whether a listener took it, or null where the loader has no such event. */
    Boolean clicked(Screen screen);
}

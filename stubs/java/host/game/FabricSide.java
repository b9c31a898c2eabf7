// Part of the stand-in host (not of the mod): Fabric's part. Fabric has no frame event (the mod's mixin on
// Minecraft.runTick is its frame) and no screen events here; the client tick ends with Fabric API's event.
package host.game;

import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

final class FabricSide implements LoaderSide {
    @Override
    public void fill(Map<String, String> mods, Path gameDir) {
        FabricLoader.getInstance().fill(mods, gameDir);
    }

    @Override
    public void start(Object entry) {
        ((ClientModInitializer) entry).onInitializeClient();
    }

    @Override
    public void frameStarted() {
    }

    @Override
    public void clientTickEnded() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
    }

    @Override
    public void screenRendered(Screen screen, GuiGraphicsExtractor g) {
    }

    @Override
    public Boolean keyPressed(Screen screen, int keyCode) {
        return null;
    }

    @Override
    public Boolean clicked(Screen screen) {
        return null;
    }
}

// Part of the stand-in host (not of the mod): NeoForge's part, with NeoForge's events on NeoForge.EVENT_BUS.
package host.game;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

final class NeoForgeSide implements LoaderSide {
    @Override
    public void fill(Map<String, String> mods, Path gameDir) {
        ModList.fill(mods);
        FMLPaths.fill(gameDir);
    }

    @Override
    public void frameStarted() {
        // Only RenderFrameEvent.Pre and ClientTickEvent.Post are posted, whereas NeoForge also
        // posts RenderFrameEvent.Post and ClientTickEvent.Pre.
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
    }

    @Override
    public void clientTickEnded() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void screenRendered(Screen screen, GuiGraphicsExtractor g) {
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g));
    }

    @Override
    public Boolean keyPressed(Screen screen, int keyCode) {
        return NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen)).isCanceled();
    }

    @Override
    public Boolean clicked(Screen screen) {
        return NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen)).isCanceled();
    }
}

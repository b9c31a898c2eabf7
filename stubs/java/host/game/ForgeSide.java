// Part of the stand-in host (not of the mod): Forge's part, with Forge's events on MinecraftForge.EVENT_BUS.
package host.game;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

final class ForgeSide implements LoaderSide {
    @Override
    public void fill(Map<String, String> mods, Path gameDir) {
        ModList.fill(mods);
        FMLPaths.fill(gameDir);
        FMLEnvironment.dist = Dist.CLIENT;
    }

    @Override
    public void frameStarted() {
        // Only START is posted for the frame and only END for the client tick, whereas Forge posts
        // both phases of each event.
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START));
    }

    @Override
    public void clientTickEnded() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    @Override
    public void screenRendered(Screen screen, GuiGraphicsExtractor g) {
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g));
    }

    @Override
    public Boolean keyPressed(Screen screen, int keyCode) {
        return MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, keyCode, 0));
    }

    @Override
    public Boolean clicked(Screen screen) {
        return MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen));
    }
}

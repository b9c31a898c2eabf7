/*
 * Collects each loaded mod's id and version string into a map and hands it, with the loader name
 * and game directory, to the shared init. Client event listeners are registered only if init
 * leaves the integration active. Tick and frame events pass straight through to shared hooks. The
 * screen render listener is added only when the jei flag is set, and it draws the loading bar
 * beside container screens.
 */
package net.milelor.jeioptimizations.loader.neoforge;

import java.util.HashMap;
import java.util.Map;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.client.LoadingBar;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * NeoForge's loader-specific half of the integration: subscribe the
 * shared tuning code to the client events it needs.
 */
@Mod(value = "jeioptimizations", dist = Dist.CLIENT)
public class NeoForgeEntry {

    public NeoForgeEntry() {
        Map<String, String> mods = new HashMap<>();
        for (IModInfo mod : ModList.get().getMods()) {
            // A repeated id would keep the version of the last mod listed.
            mods.put(mod.getModId(), mod.getVersion().toString());
        }
        JeiOptimizations.init("NeoForge", FMLPaths.GAMEDIR.get(), mods, false);
        // With active false, no listener is registered, so none of the handlers below ever run.
        if (!JeiOptimizations.active) {
            return;
        }
        NeoForge.EVENT_BUS.addListener(NeoForgeEntry::onClientTick);

        NeoForge.EVENT_BUS.addListener(NeoForgeEntry::onFrame);
        if (JeiOptimizations.jei) {
            // Last, so nothing paints over the bar.
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, NeoForgeEntry::onRender);
        }
    }

    /**
     * Post phase, so the shared hook runs after each client tick's own work.
     */
    private static void onClientTick(ClientTickEvent.Post event) {
        JeiOptimizations.clientTick();
    }

    /**
     * Pre phase, so the shared hook runs before the frame is drawn.
     */
    private static void onFrame(RenderFrameEvent.Pre event) {
        JeiOptimizations.frame();
    }

    // Draws the loading bar to the right of container screens.
    private static void onRender(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        // Active is checked again on every render. Screens that are not containers draw nothing.
        if (JeiOptimizations.active && screen instanceof AbstractContainerScreen<?> inventory) {
            // The bar starts at the container panel's right edge and runs to the screen's width,
            // e.g. guiLeft 100 and xSize 176 give x 276.
            LoadingBar.render(event.getGuiGraphics(), inventory.getGuiLeft() + inventory.getXSize(), screen.width, 4);
        }
    }
}

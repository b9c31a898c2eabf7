/*
 * Forge mod entry point that starts JeiOptimizations on the client and relays game events to it.
 * On a dedicated server it only registers the display test and stops. On the client it collects
 * the loaded mods, calls JeiOptimizations.init, and only if that leaves the mod active does it
 * register tick, frame, logout and screen-draw listeners.
 */
package net.milelor.jeioptimizations.loader.forge16;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.client16.LoadingBar;
import net.milelor.jeioptimizations.jei7.Load;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.screen.inventory.ContainerScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ExtensionPoint;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.apache.commons.lang3.tuple.Pair;

@Mod("jeioptimizations")
public class ForgeEntry {

	public ForgeEntry() {
		// The test predicate always returns true, so any remote value is accepted.
		ModLoadingContext.get().registerExtensionPoint(ExtensionPoint.DISPLAYTEST, () -> Pair.of((Supplier<String>) () -> "OHNOES\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31", (BiPredicate<String, Boolean>) (remote, server) -> true));

		if (FMLEnvironment.dist != Dist.CLIENT) {
			return;
		}

		// Map of each loaded mod id to its version string; a duplicate id would keep the version
		// put last.
		Map<String, String> mods = new HashMap<>();
		for (ModInfo mod : ModList.get().getMods()) {
			mods.put(mod.getModId(), mod.getVersion().toString());
		}

		JeiOptimizations.init("Forge", FMLPaths.GAMEDIR.get(), mods, false);

        // When init leaves the mod inactive, no listener is registered and none of the handlers
        // below ever run.
        if (!JeiOptimizations.active) return;

		MinecraftForge.EVENT_BUS.addListener(ForgeEntry::onClientTick);
		MinecraftForge.EVENT_BUS.addListener(ForgeEntry::onFrame);
		MinecraftForge.EVENT_BUS.addListener(ForgeEntry::onLeave);
		// LOWEST priority makes the bar draw after other listeners of this event have drawn.
		MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, ForgeEntry::onRender);
	}

	private static void onClientTick(TickEvent.ClientTickEvent event) {
		// Each tick event fires in both phases, so the check makes clientTick run once per tick.
		if (event.phase == TickEvent.Phase.END)
			JeiOptimizations.clientTick();
	}

	/**
	 * The START check likewise limits frame to one call per rendered frame, before the frame is
	 * drawn.
	 */
	private static void onFrame(TickEvent.RenderTickEvent event) {
		if (event.phase == TickEvent.Phase.START)
			JeiOptimizations.frame();
	}

	private static void onLeave(ClientPlayerNetworkEvent.LoggedOutEvent event) {
		Load.stopped();
	}

	private static void onRender(GuiScreenEvent.DrawScreenEvent.Post event) {
		Screen screen = event.getGui();
		// Rechecks active and skips screens that are not container screens, which have no guiLeft
		// or xSize.
		if (!JeiOptimizations.active || !(screen instanceof ContainerScreen)) {
			return;
		}
		ContainerScreen<?> inventory = (ContainerScreen<?>) screen;
		// x is the container's right edge, e.g. guiLeft 100 plus xSize 176 gives 276.
		LoadingBar.render(event.getMatrixStack(), inventory.getGuiLeft() + inventory.getXSize(), screen.field_230708_k_, 4);
	}
}

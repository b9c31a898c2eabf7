/*
 * Gathers each loaded mod's id and display version into a map and hands it, with the game folder,
 * to JeiOptimizations.init. Only when init leaves the mod active does it register a listener that
 * calls clientTick at the end of every client tick.
 */
package net.milelor.jeioptimizations.loader.fabric;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.milelor.jeioptimizations.JeiOptimizations;

/**
 * Fabric's loader-specific half of the integration; frames come from the frame mixin.
 */
public class FabricEntry implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        Map<String, String> mods = new HashMap<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            mods.put(mod.getMetadata().getId(), mod.getMetadata().getVersion().getFriendlyString());
        }
        JeiOptimizations.init("Fabric", FabricLoader.getInstance().getGameDir(), mods, false);
        // When init leaves the mod inactive, nothing is registered, so no tick work runs.
        if (!JeiOptimizations.active) {
            return;
        }
        ClientTickEvents.END_CLIENT_TICK.register(client -> JeiOptimizations.clientTick());
    }
}

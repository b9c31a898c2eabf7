// Stand-in for EMI's EmiReloadManager: EMI's load of its index, which takes a few client ticks. At its end it
// builds the creative tabs (as EMI lists their items, operator items included) and reads JEI's recipes through
// JEI's runtime; a load that found no runtime loads again once JEI publishes it. The host starts the first load
// at the join, ticks it, and prints what tick() reports.
package dev.emi.emi.runtime;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.common.Internal;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.CreativeModeTabs;

public final class EmiReloadManager {
    /** Not loaded yet, or the first load runs. */
    public static final int LOADING = 0;
    public static final int LOADED = 1;
    /** Loaded before, and loading again. */
    public static final int RELOADING = 2;

    private static final int LOAD_TICKS = 5;

    private static volatile int status = LOADING;
    private static int ticksLeft;
    private static boolean sawRuntime;

    private EmiReloadManager() {
    }

    public static int getStatus() {
        return status;
    }

    public static boolean isLoaded() {
        return status == LOADED;
    }

    /** Loads again; it ends a few ticks from now. */
    public static void reload() {
        if (status == LOADED) status = RELOADING;
        ticksLeft = LOAD_TICKS;
    }

    /** The host's: the first load, at the join. */
    public static void start() {
        status = LOADING;
        ticksLeft = LOAD_TICKS;
    }

    /** The host's: the world is left. */
    public static void stop() {
        status = LOADING;
        ticksLeft = 0;
    }

    /** The host's: whether a load runs. */
    public static boolean busy() {
        return ticksLeft > 0;
    }

    /** The host's, once a client tick: moves the running load on; what EMI has done when it ended, else null. */
    public static String tick() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return null;
        if (ticksLeft == 0) {
            if (status == LOADED && !sawRuntime && Internal.getJeiRuntime() != null) reload();
            return null;
        }
        if (--ticksLeft > 0) return null;
        CreativeModeTabs.tryRebuildTabContents(level.enabledFeatures(), true, level.registryAccess());
        sawRuntime = Internal.getJeiRuntime() != null;
        boolean first = status == LOADING;
        status = LOADED;
        return (first ? "EMI loaded: " : "EMI reloaded: ") + jeiItems() + " items from JEI";
    }

    /** How many of JEI's items EMI read: 0 without JEI's runtime. */
    private static int jeiItems() {
        var runtime = Internal.getJeiRuntime();
        return runtime == null ? 0 : runtime.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK).size();
    }
}

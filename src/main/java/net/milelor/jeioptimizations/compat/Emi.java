package net.milelor.jeioptimizations.compat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.client.CreativeTabs;
import net.minecraft.client.Minecraft;

/**
 * <b>EMI</b>, the other big item list besides JEI. Reloading EMI right when JEI finishes lets it
 * pick up the recipes JEI added late.
 *
 * <p>This class does not import EMI; it finds it by name only if it is there.
 *
 * <p>EMI can look at recipes before JEI has finished building them; reloading EMI when JEI finishes
 * then keeps its list from staying behind. While that reload runs, the creative tab waits rather
 * than rebuilding from a half-loaded list.
 */
public final class Emi {

    private static final String MANAGER = "dev.emi.emi.runtime.EmiReloadManager";
    private static final String BRIDGE = "dev.emi.emi.jemi.JemiPlugin";

    // If something misbehaves, do not leave the tab waiting forever; give up and let EMI keep what it has.
    private static final long RELOAD_PATIENCE_NANOS = 120_000_000_000L;

    private static MethodHandle loaded;          // isLoaded, for watching the reload finish
    private static boolean reloading;
    private static long reloadStart;
    private static boolean checked;

    private Emi() {
    }

    /** Is EMI present? */
    public static boolean installed() {
        return JeiOptimizations.mods.containsKey("emi");
    }

    /**
     * JEI has read its recipes, including the deferred ones. If EMI read first, it read behind, so
     * reload it now and keep the creative tab waiting until the reload is done.
     *
     * <p>Never starts EMI's <i>first</i> load: until EMI has loaded, its own load covers JEI's
     * recipes. {@link #step} watches the reload finish.
     */
    public static void recipesComplete() {
        if (!installed()) return;
        try {
            var loader = Emi.class.getClassLoader();
            Class.forName(BRIDGE, false, loader); // EMI's JEI bridge must be present
            var manager = Class.forName(MANAGER, true, loader);
            var publicLookup = MethodHandles.publicLookup();
            var status = publicLookup.findStatic(manager, "getStatus", MethodType.methodType(int.class));
            var reload = publicLookup.findStatic(manager, "reload", MethodType.methodType(void.class));
            loaded = publicLookup.findStatic(manager, "isLoaded", MethodType.methodType(boolean.class));

            if ((int) status.invokeExact() == 0) return; // EMI is still loading and will read JEI's finished recipes on its own

            if (!reloading) {
                // The reload queued below is async; hold the tab until step() hears it finish.
                reloading = true;
                reloadStart = System.nanoTime();
                CreativeTabs.rebuildStarted("EMI's reload");
            }
            reload.invokeExact();
            JeiOptimizations.log.line("EMI read JEI before every deferred recipe was in; EMI reloads now");
        } catch (ClassNotFoundException absent) {
            // No EMI.
        } catch (Throwable t) {
            JeiOptimizations.LOG.warn("Could not reload EMI after JEI's deferred recipes; EMI may miss some of them until it reloads", t);
            JeiOptimizations.log.line("EMI could not be reloaded: " + t);
            endReload();
        }
    }

    public static void step() {
        if (!checked) {
            checked = true;
            if (!JeiOptimizations.jei) CreativeTabs.checkHooks(); // without JEI, the creative tab hooks are checked here
        }
        if (!reloading) return;

        boolean done;
        try {
            done = (boolean) loaded.invokeExact();
        } catch (Throwable t) {
            done = true; // the reload state cannot be read; stop waiting
        }
        if (done || Minecraft.getInstance().level == null || System.nanoTime() - reloadStart > RELOAD_PATIENCE_NANOS) {
            endReload();
        }
    }

    /** Ends the wait for EMI's reload and lets the creative tab rebuild. */
    private static void endReload() {
        if (!reloading) return;
        reloading = false;
        CreativeTabs.rebuildEnded();
    }
}

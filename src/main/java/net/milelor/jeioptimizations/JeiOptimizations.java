package net.milelor.jeioptimizations;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import net.milelor.jeioptimizations.compat.Emi;
import net.milelor.jeioptimizations.compat.Optimizers;
import net.milelor.jeioptimizations.core.Config;
import net.milelor.jeioptimizations.core.DecisionLog;
import net.milelor.jeioptimizations.core.PluginStore;
import net.milelor.jeioptimizations.core.PluginTimes;
import net.milelor.jeioptimizations.core.StallWatch;
import net.milelor.jeioptimizations.jei.Load;
import net.milelor.jeioptimizations.jei.SlotIds;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Where the optimizer stands. Loaders call {@link #init} once at start-up;
 * after that {@link #active} tells whether JEI's setup gets deferred, and
 * {@link #config} holds the settings.
 */
public final class JeiOptimizations {

    public static final String MOD_ID = "jeioptimizations";
    public static final Logger LOG = LoggerFactory.getLogger("JEI/EMI Optimizations");

    public static final PluginTimes TIMES = new PluginTimes(System::nanoTime);

    /** Whether the optimizer is working; cleared by {@link #switchOff}. */
    public static volatile boolean active;
    /** Whether there is a JEI to defer; without (EMI alone) the optimizer keeps the creative tabs. */
    public static boolean jei;
    /** The settings. */
    public static Config config = Config.defaults();
    /** The choices so far; what the deferral sorts the plugins by. */
    public static PluginStore store = new PluginStore();
    /** The decision log. */
    public static DecisionLog log = DecisionLog.off();

    /** The installed mods' versions by id; loaders fill this in {@link #init}. */
    public static Map<String, String> mods = Collections.emptyMap();
    /** The JEI version, "missing" where it is not installed. */
    public static String jeiVersion = "missing";

    /** For a deep check: every plugin runs the plain way at the join and is recorded. */
    public static boolean deepCheck;

    /** The directory of the local store. */
    public static Path localDir;
    /** Whether this loader can hold the GUI back. */
    public static boolean canHold;

    private static Path storeFile;
    private static Path packRecordFile;
    private static Path deepCheckMarker;

    private JeiOptimizations() {
    }

    /**
     * Reads the config and the store and decides whether to be active.
     * Loaders list the mods that are installed and the directory of the game.
     */
    public static void init(String loader, Path gameDir, Map<String, String> modVersions, boolean holdsGui) {
        mods = Collections.unmodifiableMap(new TreeMap<>(modVersions));
        jeiVersion = mods.getOrDefault("jei", "missing");
        config = Config.load(gameDir.resolve("config").resolve("jeioptimizations.properties"));
        log = DecisionLog.open(gameDir.resolve("logs").resolve("jeioptimizations").resolve("decisions.log"));

        localDir = gameDir.resolve("local").resolve("jeioptimizations");
        storeFile = localDir.resolve("plugins.json");
        store = PluginStore.load(storeFile);
        // The pack's record, written by its deep check, is merged into the store unless a deep check is due.
        Path packDir = gameDir.resolve("config").resolve("jeioptimizations");
        packRecordFile = packDir.resolve("plugins.json");
        deepCheckMarker = packDir.resolve("deep-check");
        deepCheck = Files.exists(deepCheckMarker);
        if (!deepCheck && Files.isRegularFile(packRecordFile)) {
            store.merge(PluginStore.load(packRecordFile));
        }
        canHold = holdsGui;

        // Only defer when the JEI classes this was written against are here. With EMI alone there is
        // no JEI to defer, but the creative tabs are still kept.
        String jeiMissing = mods.containsKey("jei") ? missingJeiClass() : "neither JEI nor EMI is installed";
        jei = jeiMissing == null || !Emi.installed();
        String off;
        if (!config.enabled) {
            off = "switched off in the config";
        } else if (!jei) {
            off = null; // EMI without JEI: no deferral, but the creative tabs stay optimized
        } else if (jeiMissing != null) {
            off = jeiMissing;
        } else {
            off = Optimizers.stepAside(mods, jeiVersion, gameDir);
        }
        active = off == null;
        if (active && config.waitForRecipes && !holdsGui) {
            log.line("wait_for_recipes is not available on " + loader + "; JEI shows at the join");
        }
        log.line(String.format("JEI/EMI Optimizations on %s, JEI %s, %d mods, %d plugins known", loader, jeiVersion,
                mods.size(), store.plugins.size()));
        String searchOwner = Optimizers.searchIndexOwner(mods);
        if (searchOwner != null && config.deferSearchIndex) {
            log.line(searchOwner + " builds JEI's search index its own way; that build runs after the join here");
        }
        if (deepCheck) {
            log.line("deep check: every plugin runs the plain way at the join this time and is recorded into "
                    + packRecordFile);
        }
        if (active && !jei) {
            log.line((mods.containsKey("jei") ? "EMI with a stand-in for JEI (" + jeiMissing + ")" : "EMI without JEI")
                    + ": only the creative tabs are kept between EMI's build and the creative screen's");
            LOG.info("JEI/EMI Optimizations on {} with EMI {} (no JEI)", loader, mods.get("emi"));
        } else if (active) {
            if (store.disabledJei.contains(jeiVersion)) {
                log.line("nothing is deferred: the behaviour check failed earlier with JEI " + jeiVersion);
            }
            LOG.info("JEI/EMI Optimizations on {} with JEI {}", loader, jeiVersion);
        } else {
            log.line("not active: " + off);
            LOG.info("JEI/EMI Optimizations on {} is not active: {}", loader, off);
        }
    }

    /**
     * Commits a deep check: writes the store to the pack's record and removes the deep check marker.
     */
    public static void writePackRecord() {
        try {
            store.save(packRecordFile);
            Files.deleteIfExists(deepCheckMarker);
            deepCheck = false;
            log.line("deep check done: " + packRecordFile + " written; ship it with the pack");
            LOG.info("JEI/EMI Optimizations deep check done: {} written; ship it with the pack", packRecordFile);
        } catch (IOException | RuntimeException e) {
            LOG.warn("Could not write the pack record {}", packRecordFile, e);
        }
    }

    /**
     * Writes the choices so far to the local store; nothing before {@link #init}.
     */
    public static void saveStore() {
        if (storeFile == null) {
            return;
        }
        try {
            store.save(storeFile);
        } catch (IOException | RuntimeException e) {
            LOG.warn("Could not save {}", storeFile, e);
        }
    }

    // JEI classes this mod is written against; with any of them gone the mod steps aside.
    private static final String[] JEI_CLASSES = {
            "mezz.jei.library.startup.JeiStarter",
            "mezz.jei.library.load.PluginLoader",
            "mezz.jei.common.Internal",
            "mezz.jei.api.runtime.IJeiKeyMappings"
    };

    /** Why JEI does not fit (the first of its classes that is missing), or null when all are there. */
    private static String missingJeiClass() {
        for (String name : JEI_CLASSES) {
            try {
                Class.forName(name, false, JeiOptimizations.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                return "JEI " + jeiVersion + " has no " + name + ", which this mod is written against";
            }
        }
        return null;
    }

    /**
     * Stops the optimizer for the rest of the run, and says why: something it uses from JEI is missing.
     */
    public static void switchOff(Throwable e) {
        if (!active) {
            return;
        }
        active = false;
        LOG.error("JEI/EMI Optimizations switched itself off: JEI {} lacks something it uses", jeiVersion, e);
        log.line("switched off: " + e);
    }

    private static long lastFrame;
    private static StallWatch stalls;

    /**
     * Called on every client tick: feeds the stall watch, and steps the load itself when no frame
     * has done so for a quarter of a second.
     */
    public static void clientTick() {
        if (!active) {
            return;
        }
        try {
            if (stalls == null) {
                startStallWatch(Thread.currentThread());
            } else {
                stalls.beat();
            }
            if (System.nanoTime() - lastFrame > 250_000_000L) {
                frame();
            }
        } catch (LinkageError e) {
            switchOff(e);
        }
    }

    /**
     * Called every rendered frame; does JEI's due setup work under a time budget, so that the game
     * shows a frame rate instead of the one long stall.
     */
    public static void frame() {
        if (!active) {
            return;
        }
        try {
            step();
        } catch (LinkageError e) {
            // JEI, EMI or someone else changed an internal this works with.
            switchOff(e);
        }
    }

    private static void step() {
        long now = System.nanoTime();
        long since = lastFrame == 0 ? 16_000_000L : now - lastFrame;
        lastFrame = now;
        Emi.step();
        if (!jei) {
            return;
        }
        // What JEI may take of this frame: at most its allowance, otherwise a share of the time since
        // the last frame, but never under half a millisecond.
        long budget = Math.min(config.frameBudgetNanos,
                Math.max(500_000L, since * config.clientSharePercent / 100));
        Load.step(budget);
        // The slot id warm-up runs only once the load is over.
        if (!Load.loading()) {
            SlotIds.warmStep(budget);
        }
    }

    /**
     * Logs stalls of the game. A stall is when the client thread has not ticked for {@code stallLogNanos}:
     * one line when the stall begins, with the stack it is stuck in, further samples while it lasts,
     * and a line when it is over.
     */
    private static void startStallWatch(Thread client) {
        stalls = new StallWatch(System::nanoTime, config.stallLogNanos);
        if (config.stallLogNanos <= 0) {
            return;
        }
        Thread watcher = new Thread(() -> {
            long lastSample = 0;
            int samples = 0;
            boolean logged = false;
            while (true) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException unused) {
                    return;
                }
                StallWatch.Event event = stalls.check();
                long now = System.nanoTime();
                if (event == StallWatch.Event.ENDED) {
                    if (logged) {
                        log.line(String.format("stall over: the game stood still %.1f s",
                                stalls.lastLengthNanos() / 1e9));
                    }
                    samples = 0;
                    logged = false;
                    continue;
                }
                // At most twenty samples: eight a second apart, then one every four seconds; only with a
                // level loaded.
                if (stalls.stalled() && samples < 20 && Minecraft.getInstance().level != null
                        && (!logged || now - lastSample >= (samples < 8 ? 1_000_000_000L : 4_000_000_000L))) {
                    lastSample = now;
                    samples++;
                    StringBuilder b = new StringBuilder(logged
                            ? "stall, still in"
                            : "stall: the game has not ticked for over " + config.stallLogNanos / 1_000_000
                              + " ms; it is in");
                    logged = true;
                    StackTraceElement[] stack = client.getStackTrace();
                    for (int i = 0; i < Math.min(30, stack.length); i++) {
                        b.append("\n      at ").append(stack[i]);
                    }
                    log.line(b.toString());
                }
            }
        }, "JEI/EMI Optimizations stall watch");
        watcher.setDaemon(true);
        watcher.start();
    }
}

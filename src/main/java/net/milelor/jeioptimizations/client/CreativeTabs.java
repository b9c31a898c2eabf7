package net.milelor.jeioptimizations.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.compat.HookCheck;
import net.milelor.jeioptimizations.core.TabBuilds;
import net.minecraft.world.item.CreativeModeTab;

/**
 * Keeps creative tab builds from their last build where the world and the permissions they read
 * are unchanged, and logs every rebuild: how long it took, how many category tabs were kept, who
 * read the permissions, and the slowest tabs.
 *
 * <p>Which build may be kept is decided in {@link TabBuilds}.
 */
public final class CreativeTabs {

    /**
     * Whether the creative tabs may be kept at all; false when the hook check found problems.
     */
    public static volatile boolean available = true;

    private static final TabBuilds BUILDS = new TabBuilds();
    private static long rebuildStart;
    /**
     * A TreeMap, so the readers appear in the log sorted by name.
     */
    private static final Map<String, Integer> READERS = new TreeMap<>();

    // The slowest tab builds of the rebuild in progress, so that the log says which part of it is the
    // part being waited for, not only the length of the whole.
    private static final List<String> SLOWEST_NAMES = new ArrayList<>();
    private static final List<Long> SLOWEST_NANOS = new ArrayList<>();
    /**
     * At most this many of the slowest tabs are kept and logged.
     */
    private static final int SLOWEST = 6;

    private CreativeTabs() {
    }

    private static boolean checked;

    /**
     * Checks that the build hooks this works with are in place. Once.
     */
    public static void checkHooks() {
        // The check runs only on the first call. Once it finds problems, available stays false and
        // no build is kept.
        if (checked) {
            return;
        }
        checked = true;
        List<String> problems = HookCheck
                .problems(CreativeTabs.class.getClassLoader(), HookCheck.CREATIVE);
        if (problems.isEmpty()) {
            return;
        }
        available = false;
        for (String p : problems) {
            JeiOptimizations.log.line("hook check (creative tabs): " + p);
        }
    }

    /**
     * Called by the mixin wherever a tab build reads the permissions; the first read of each build
     * is counted by its caller.
     */
    public static void permissionsRead() {
        if (!BUILDS.building()) {
            return;
        }
        // Each build counts toward its reader only once, however many times it reads the
        // permissions.
        if (!BUILDS.readInThisBuild()) {
            READERS.merge(caller(), 1, Integer::sum);
        }
        BUILDS.permissionsRead();
    }

    /**
     * Who read the permissions: the nearest frame outside the JDK, the game, the mod loaders and
     * this mod.
     */
    private static String caller() {
        // The trace also holds getStackTrace and caller() themselves. Their classes start with
        // "java." and this mod's package, so the filter skips them.
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            String c = e.getClassName();
            if (c.startsWith("java.") || c.startsWith("jdk.")
                    || c.startsWith("net.minecraft.") || c.startsWith("net.minecraftforge.")
                    || c.startsWith("net.neoforged.") || c.startsWith("net.fabricmc.")
                    || c.startsWith("net.milelor.jeioptimizations.")) {
                continue;
            }
            return c + "." + e.getMethodName();
        }
        // This is reached when every frame belongs to the JDK, the game, a loader or this mod.
        return "the game itself";
    }

    /**
     * Whether the tab of this build may keep the output of its last build instead of running it
     * again; only during a rebuild.
     */
    public static boolean reusable(boolean category, CreativeModeTab.ItemDisplayParameters last,
            boolean lastReadPermissions, CreativeModeTab.ItemDisplayParameters wanted) {
        // Outside a rebuild a build is never kept.
        if (!BUILDS.rebuilding()) {
            return false;
        }
        boolean on = available && JeiOptimizations.active
                && JeiOptimizations.config.reuseCreativeTabs;
        // last is null-checked before it is read. Holders must be the same object, not merely
        // equal. Permissions only count when the last build read them.
        return BUILDS.keep(category, on && last != null,
                last != null && last.holders() == wanted.holders()
                        && last.enabledFeatures().equals(wanted.enabledFeatures()),
                lastReadPermissions,
                lastReadPermissions && last != null && last.hasPermissions() == wanted.hasPermissions());
    }

    /**
     * Called by the mixin when a tab build starts.
     */
    public static void buildStarted() {
        BUILDS.buildStarted();
    }

    /**
     * Called by the mixin when a tab build ends; returns what {@link TabBuilds} reports for it.
     */
    public static boolean buildEnded() {
        return BUILDS.buildEnded();
    }

    /**
     * Called by the mixin right before the tabs are rebuilt for the creative screen; the first call
     * of a rebuild opens its record.
     */
    public static void rebuildStarted() {
        rebuildStarted("the creative screen");
    }

    /**
     * Same, naming what the rebuild is for.
     */
    public static void rebuildStarted(String forWhat) {
        // Only the outermost call sets the name, start time and slowest list. Nested calls within
        // the same rebuild leave them alone.
        if (!BUILDS.rebuilding()) {
            rebuildFor = forWhat;
            rebuildStart = System.nanoTime();
            SLOWEST_NAMES.clear();
            SLOWEST_NANOS.clear();
        }
        BUILDS.rebuildStarted();
    }

    private static String rebuildFor = "";

    /**
     * Called by the mixin for every tab when it is built; keeps the slowest ones of the rebuild
     * in progress.
     */
    public static void tabBuilt(CreativeModeTab tab, long nanos) {
        if (!BUILDS.rebuilding()) {
            return;
        }
        int at = 0;
        // The list is sorted slowest first. Ties go after the earlier tab. For example, with [9,
        // 7, 5] a new 7 gets at = 2.
        while (at < SLOWEST_NANOS.size() && SLOWEST_NANOS.get(at) >= nanos) {
            at++;
        }
        // The list is already full and every entry is at least as slow, so this tab is not kept.
        if (at >= SLOWEST) {
            return;
        }
        // Category tabs are logged by name alone; other types get the type added.
        SLOWEST_NAMES.add(at, tab.getDisplayName().getString()
                + (tab.getType() == CreativeModeTab.Type.CATEGORY ? "" : " (" + tab.getType() + ")"));
        SLOWEST_NANOS.add(at, nanos);
        // This trims the list back to six. SLOWEST is an int, so remove takes it as an index, not
        // as a Long value.
        if (SLOWEST_NAMES.size() > SLOWEST) {
            SLOWEST_NAMES.remove(SLOWEST);
            SLOWEST_NANOS.remove(SLOWEST);
        }
    }

    /**
     * Called when a rebuild ends; once the rebuild is over it is written up: how long it took, how
     * much of it was kept, who read the permissions, and the slowest tabs.
     */
    public static void rebuildEnded() {
        // The log line is written only when TabBuilds reports that the rebuild is over.
        if (!BUILDS.rebuildEnded()) {
            return;
        }
        StringBuilder slowest = new StringBuilder();
        for (int i = 0; i < SLOWEST_NAMES.size(); i++) {
            if (i > 0) {
                slowest.append(", ");
            }
            slowest.append(SLOWEST_NAMES.get(i))
                    .append(String.format(" %.0f ms", SLOWEST_NANOS.get(i) / 1e6));
        }
        JeiOptimizations.log.line(String.format(
                "creative tabs rebuilt for %s in %.0f ms: %d of %d category tabs kept from their last build (%s); "
                        + "builds that read it, by reader: %s; slowest: %s",
                rebuildFor, (System.nanoTime() - rebuildStart) / 1e6,
                BUILDS.kept(), BUILDS.kept() + BUILDS.built(), BUILDS.reasons(), READERS, slowest));
    }
}

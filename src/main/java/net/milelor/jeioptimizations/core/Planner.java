package net.milelor.jeioptimizations.core;

/**
 * Decides whether a plugin registers its recipes at the join or after it.
 *
 * <p>Plain Java, no Minecraft types.
 */
public final class Planner {
    public enum Mode {
        /** The plain way, while JEI starts. */
        AT_JOIN,
        /** On the worker after the join, inserted a slice each frame. */
        AFTER_JOIN
    }

    private Planner() {
    }

    /**
     * At the join under a deep check, when the behaviour check failed earlier with this JEI version, or
     * when the plugin is unsafe; after the join otherwise, a plugin not measured yet included.
     */
    public static Mode plan(Config config, PluginStore store, PluginStore.Entry entry, String uid,
                            String jeiVersion, boolean deepCheck) {
        if (deepCheck || store.disabledJei.contains(jeiVersion) || entry.verdict == PluginStore.Verdict.UNSAFE) {
            return Mode.AT_JOIN;
        }
        return Mode.AFTER_JOIN;
    }
}

/*
 * Checks when Planner.plan chooses AT_JOIN over AFTER_JOIN for one plugin entry. The cases are a
 * plugin not yet measured, a deep check, a JEI version in the store's disabledJei, and an UNSAFE
 * verdict.
 */
package net.milelor.jeioptimizations.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlannerTest {
    @Test
    void atTheJoinOnlyForADeepCheckADisabledJeiOrAnUnsafePlugin() {
        Config config = Config.defaults();
        PluginStore store = new PluginStore();
        PluginStore.Entry entry = store.entry("a:plugin", "a.Plugin", "a.jar");
        // Not measured yet: after the join.
        assertEquals(Planner.Mode.AFTER_JOIN, Planner.plan(config, store, entry, "a:plugin", "19.0", false));
        // Only the final argument differs from the line above, and true alone moves the plan to
        // the join.
        assertEquals(Planner.Mode.AT_JOIN, Planner.plan(config, store, entry, "a:plugin", "19.0", true));
        store.disabledJei.add("18.0");
        // The disabled version is matched against the JEI version passed in, so 18.0 triggers it
        // and the other calls' 19.0 does not.
        assertEquals(Planner.Mode.AT_JOIN, Planner.plan(config, store, entry, "a:plugin", "18.0", false));
        entry.verdict = PluginStore.Verdict.UNSAFE;
        // Back on 19.0 with no deep check, the UNSAFE verdict alone gives AT_JOIN.
        assertEquals(Planner.Mode.AT_JOIN, Planner.plan(config, store, entry, "a:plugin", "19.0", false));
    }
}

/*
 * Checks that Config.load gives the values of Config.defaults() for a missing file, and that for a
 * written properties file it reads snake_case keys into fields while any value it cannot read
 * keeps its default.
 */
package net.milelor.jeioptimizations.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path dir;

    @Test
    void missingFileGivesTheDefaults() {
        Config c = Config.load(this.dir.resolve("none.properties"));
        Config d = Config.defaults();
        assertTrue(c.enabled && c.waitForRecipes && c.deferSearchIndex);
        assertEquals(d.frameBudgetNanos, c.frameBudgetNanos);
        assertEquals(d.workerThreads, c.workerThreads);
    }

    @Test
    void readsSnakeCaseKeysAndKeepsDefaultsForUnreadableValues() throws IOException {
        Path file = this.dir.resolve("jeioptimizations.properties");
        // Each line tests a parsing edge. Upper-case FALSE must read as false, and 7000000 with a
        // trailing space must still be read. "no" for show_progress must leave it true, and "soon"
        // must leave stall_log_nanos at its default.
        Files.writeString(file, String.join("\n",
                "wait_for_recipes=FALSE",
                "frame_budget_nanos=7000000 ",
                "worker_threads=3",
                "show_progress=no",
                "stall_log_nanos=soon"));
        Config c = Config.load(file);
        Config d = Config.defaults();
        assertFalse(c.waitForRecipes);
        assertEquals(7_000_000L, c.frameBudgetNanos);
        assertEquals(3, c.workerThreads);
        assertTrue(c.showProgress);
        assertEquals(d.stallLogNanos, c.stallLogNanos);
        // A key that is not in the file keeps its default.
        assertEquals(d.finishBudgetNanos, c.finishBudgetNanos);
    }
}

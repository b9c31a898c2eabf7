/*
 * Checks LayoutFailures' bookkeeping of recipe types whose layout is stopped. failed stops a type
 * and keeps only its first failure (recipe and error), and stop marks a type without a failure.
 * stoppedTypes lists them in the order they were stopped.
 */
package net.milelor.jeioptimizations.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class LayoutFailuresTest {
    @Test
    void theFirstFailureStopsItsTypeAndIsKept() {
        LayoutFailures layout = new LayoutFailures();
        assertFalse(layout.anyStopped());
        RuntimeException error = new RuntimeException("setRecipe");
        assertTrue(layout.failed("a:crafting", "category", "recipe 1", error));
        // A later failure of a type already stopped still returns true, but the checks below show
        // it does not replace the kept first failure.
        assertTrue(layout.failed("a:crafting", "category", "recipe 2", new RuntimeException()));
        layout.stop("a:smelting");
        assertTrue(layout.stopped("a:crafting") && layout.stopped("a:smelting"));
        assertFalse(layout.stopped("a:blasting"));
        // The copy fixes the iteration order of stoppedTypes: crafting failed before smelting was
        // stopped.
        assertEquals(List.of("a:crafting", "a:smelting"), List.copyOf(layout.stoppedTypes()));
        LayoutFailures.First first = layout.first("a:crafting");
        assertEquals("recipe 1", first.recipe);
        // The very exception object passed to failed is kept, not a copy or wrapper.
        assertSame(error, first.error);
        // Stopped without a failure.
        assertNull(layout.first("a:smelting"));
    }
}

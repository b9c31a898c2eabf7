/*
 * Checks KeyDiff.describe on two lists of key lines. The same lines in another order give null,
 * meaning no change. Otherwise one string names each change, separated by semicolons.
 */
package net.milelor.jeioptimizations.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class KeyDiffTest {
    @Test
    void theSameLinesInAnotherOrderAreNoChange() {
        assertNull(KeyDiff.describe(List.of("jei 19.21", "mod emi 1.1"), List.of("mod emi 1.1", "jei 19.21")));
    }

    @Test
    void namesUpdatesAdditionsAndRemovals() {
        List<String> last = List.of("jei 19.21", "mod jei 19.21", "mod emi 1.1", "mod x 1.0");
        List<String> now = List.of("jei 19.22", "mod jei 19.22", "mod emi 1.2", "mod fastjei 2.0");
        // Both "jei" and "mod jei" move to 19.22, yet one "jei updated" appears. emi's new version
        // is an update, x missing from now is a removal, and fastjei is an addition; the order is
        // updates, then additions, then removals.
        assertEquals("jei updated from 19.21 to 19.22; emi updated from 1.1 to 1.2; added mod fastjei 2.0; "
                + "removed mod x 1.0", KeyDiff.describe(last, now));
    }
}

/*
 * Checks HeldErrors' hold stretch, which belongs to one thread. hold returns false outside a
 * stretch opened by start, and true inside it but only on the thread that opened it. take gives
 * back the first held error and then null, and stop drops whatever is still held.
 */
package net.milelor.jeioptimizations.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HeldErrorsTest {
    @Test
    void holdsOnlyWithinAStretchUntilTaken() throws Exception {
        RuntimeException first = new RuntimeException("first");
        assertFalse(HeldErrors.hold(first));
        HeldErrors.start();
        try {
            assertTrue(HeldErrors.hold(first));
            // The second error is accepted too, but take below still returns the first, so later
            // holds do not replace it.
            assertTrue(HeldErrors.hold(new RuntimeException("second")));
            // Another thread has no stretch of its own.
            boolean[] elsewhere = new boolean[1];
            // A one-element array carries the result out of the lambda, which may only capture
            // effectively final locals; join makes the write visible before the check.
            Thread other = new Thread(() -> elsewhere[0] = HeldErrors.hold(first));
            other.start();
            other.join();
            assertFalse(elsewhere[0]);
            assertSame(first, HeldErrors.take());
            assertNull(HeldErrors.take());
            // An error is held again just before stop, so the checks after finally show that stop
            // discards it rather than leaving it for a later take.
            HeldErrors.hold(first);
        } finally {
            // Closing the stretch in finally keeps a failed assertion from leaving this thread
            // inside a stretch.
            HeldErrors.stop();
        }
        // What was still held is dropped with the stretch.
        assertNull(HeldErrors.take());
        assertFalse(HeldErrors.hold(first));
    }
}

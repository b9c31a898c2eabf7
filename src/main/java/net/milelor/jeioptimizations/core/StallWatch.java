package net.milelor.jeioptimizations.core;

import java.util.function.LongSupplier;

/**
 * Notices when the game thread has stopped beating, and when it starts again.
 *
 * <p>The start and the end of a stall are reported separately. Plain Java, no Minecraft types:
 * the clock is injected.
 */
public final class StallWatch {
    public enum Event {NONE, STARTED, ENDED}

    private final LongSupplier clock;
    private final long thresholdNanos;
    /**
     * Written by beat() and read by check(), which may run on different threads; the other fields
     * change only inside check().
     */
    private volatile long lastBeat;
    private long stallStart;
    private boolean stalling;
    private long lastLength;

    public StallWatch(LongSupplier clock, long thresholdNanos) {
        this.clock = clock;
        this.thresholdNanos = thresholdNanos;
        this.lastBeat = clock.getAsLong();
    }

    /**
     * The game thread beat once.
     */
    public void beat() {
        this.lastBeat = this.clock.getAsLong();
    }

    /**
     * Updates the state and says whether a stall began or ended since the last call.
     */
    public Event check() {
        // Read once, so the onset and the end of one call compare the same beat.
        long beat = this.lastBeat;
        long now = this.clock.getAsLong();
        if (this.stalling) {
            // A beat after the onset ends the stall; its length runs from the onset to that beat.
            if (beat <= this.stallStart) {
                return Event.NONE;
            }
            // Onset stamped at a beat of 1000 and a next beat at 1250 give a length of 250.
            this.lastLength = beat - this.stallStart;
            this.stalling = false;
            return Event.ENDED;
        }
        // With a 500 threshold, a beat at 1000 starts a stall once the clock reaches 1500.
        if (now - beat < this.thresholdNanos) {
            return Event.NONE;
        }
        // Onset is stamped at the last beat: the stall covers the time since then.
        this.stallStart = beat;
        this.stalling = true;
        return Event.STARTED;
    }

    public boolean stalled() {
        return this.stalling;
    }

    /**
     * Length of the stall that just ended.
     */
    public long lastLengthNanos() {
        return this.lastLength;
    }
}

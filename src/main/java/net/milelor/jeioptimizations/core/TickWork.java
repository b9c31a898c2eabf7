package net.milelor.jeioptimizations.core;

import java.util.ArrayDeque;
import java.util.function.LongSupplier;
import java.util.function.LongToIntFunction;

/**
 * Runs queued jobs within a time budget.
 *
 * <p>Each job is handed the deadline; the budget is checked between calls. Plain Java, no
 * Minecraft types: the clock is injected.
 */
public final class TickWork {
    /** Finished: drop it and start the next. */
    public static final int DONE = 0;
    /** More to do: keep it at the front and call it again while the budget lasts. */
    public static final int MORE = 1;
    /** Waiting: keep it at the front and stop for this run. */
    public static final int WAIT = 2;

    private final ArrayDeque<LongToIntFunction> jobs = new ArrayDeque<>();
    private final LongSupplier clock;

    public TickWork(LongSupplier clock) {
        this.clock = clock;
    }

    public void add(LongToIntFunction job) {
        this.jobs.add(job);
    }

    public boolean isEmpty() {
        return this.jobs.isEmpty();
    }

    public int size() {
        return this.jobs.size();
    }

    public void clear() {
        this.jobs.clear();
    }

    /**
     * Runs jobs until the queue is empty, a job waits, or {@code budgetNanos} has passed.
     */
    public void run(long budgetNanos) {
        long deadline = this.clock.getAsLong() + budgetNanos;
        while (!this.jobs.isEmpty() && this.clock.getAsLong() < deadline) {
            int state = this.jobs.peekFirst().applyAsInt(deadline);
            if (state == DONE) {
                this.jobs.pollFirst();
            } else if (state == WAIT) {
                return;
            }
        }
    }

    /**
     * Runs every job, to the end.
     */
    public void runAll() {
        while (!this.jobs.isEmpty()) {
            // No deadline here; a job that is not done yet is retried after a yield
            if (this.jobs.peekFirst().applyAsInt(Long.MAX_VALUE) == DONE) {
                this.jobs.pollFirst();
            } else {
                Thread.yield();
            }
        }
    }
}

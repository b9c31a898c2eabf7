package net.milelor.jeioptimizations.core;

/**
 * Holds an error for the thread it was thrown on, within a stretch of work that asked for it.
 *
 * <p>Between {@link #start()} and {@link #stop()} an error handed to {@link #hold} is kept instead of
 * thrown, and {@link #take()} collects it. Outside such a stretch nothing is held and the caller rethrows.
 * Each thread has its own state. Plain Java, no Minecraft types.
 */
public final class HeldErrors {
    private static final ThreadLocal<Stretch> STRETCH = new ThreadLocal<>();

    /** One thread's stretch of work and the error it holds. */
    private static final class Stretch {
        Throwable held;
    }

    private HeldErrors() {
    }

    /**
     * Starts a stretch of work on this thread; nothing is held yet.
     */
    public static void start() {
        STRETCH.set(new Stretch());
    }

    /**
     * Ends the stretch on this thread, dropping what it still holds.
     */
    public static void stop() {
        STRETCH.remove();
    }

    /**
     * Keeps {@code error} when this thread is within a stretch; the first one held since the last take
     * is kept.
     *
     * @return whether the error was taken; false outside a stretch
     */
    public static boolean hold(Throwable error) {
        Stretch s = STRETCH.get();
        if (s == null) {
            return false;
        }
        if (s.held == null) {
            s.held = error;
        }
        return true;
    }

    /**
     * The error held since the last take, or null; it is held no longer.
     */
    public static Throwable take() {
        Stretch s = STRETCH.get();
        if (s == null) {
            return null;
        }
        Throwable error = s.held;
        s.held = null;
        return error;
    }
}

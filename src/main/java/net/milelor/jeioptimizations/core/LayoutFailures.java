package net.milelor.jeioptimizations.core;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which recipe types stop being laid out on the pool, and the first failure of each.
 *
 * <p>A type's first layout failure stops it; later failures of that type are not kept. Several pool
 * threads report at once. Plain Java, no Minecraft types: the category and the recipe are kept as they
 * were handed in.
 */
public final class LayoutFailures {
    /**
     * The first recipe of a type whose layout failed, with its category and the error.
     */
    public static final class First {
        public final Object recipe;
        public final Object category;
        public final Throwable error;

        First(Object recipe, Object category, Throwable error) {
            this.recipe = recipe;
            this.category = category;
            this.error = error;
        }
    }

    private final Set<String> stopped = ConcurrentHashMap.newKeySet();
    private final Map<String, First> firsts = new ConcurrentHashMap<>();

    /**
     * Notes a failed layout; the type's first failure is kept and stops it.
     *
     * @return whether the type is stopped now, which it always is
     */
    public boolean failed(String typeUid, Object category, Object recipe, Throwable error) {
        this.firsts.putIfAbsent(typeUid, new First(recipe, category, error));
        this.stopped.add(typeUid);
        return true;
    }

    /**
     * Stops a type without a failure.
     */
    public void stop(String typeUid) {
        this.stopped.add(typeUid);
    }

    public boolean stopped(String typeUid) {
        return this.stopped.contains(typeUid);
    }

    public boolean anyStopped() {
        return !this.stopped.isEmpty();
    }

    /**
     * A sorted copy of the stopped types.
     */
    public Set<String> stoppedTypes() {
        return new TreeSet<>(this.stopped);
    }

    /**
     * The type's first failure; null when it did not fail or was stopped without one.
     */
    public First first(String typeUid) {
        return this.firsts.get(typeUid);
    }
}

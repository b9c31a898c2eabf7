// Stand-in for Fabric API's Event: callbacks registered in order; the invoker calls them all.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> callbacks = new CopyOnWriteArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    /** {@code invokerFactory} makes the one callback that calls the given ones. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
    }

    public void register(T callback) {
        callbacks.add(callback);
    }

    public T invoker() {
        return invokerFactory.apply(callbacks);
    }
}

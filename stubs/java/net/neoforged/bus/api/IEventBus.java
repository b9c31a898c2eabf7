// Stand-in for NeoForge's IEventBus: listeners for the event type their Consumer takes.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    /** Runs the listeners and returns the event (see ICancellableEvent.isCanceled). */
    <T extends Event> T post(T event);
}

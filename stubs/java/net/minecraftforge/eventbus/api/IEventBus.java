// Stand-in for Forge's IEventBus: listeners for the event type their Consumer takes.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    /** Runs the listeners; true when the event was cancelled. */
    boolean post(Event event);

    /** Removes a listener added before (the same Consumer object). */
    void unregister(Object listener);
}

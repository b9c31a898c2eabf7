// Stand-in for Forge's EventBus, the dispatch the Forge and NeoForge stand-in buses share: listeners sorted by
// priority (then by the order added), each for the event type of its Consumer, learned with typetools as Forge
// does; a cancelled event reaches no further listener.
package net.minecraftforge.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    private record Listener(int priority, Class<?> type, Consumer<Object> consumer) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        add(priority.ordinal(), listener);
    }

    @Override
    public boolean post(Event event) {
        dispatch(event, e -> ((Event) e).isCanceled());
        return event.isCanceled();
    }

    @Override
    public void unregister(Object listener) {
        listeners.removeIf(l -> l.consumer() == listener);
    }

    /** Adds a listener at a priority, 0 the highest. */
    @SuppressWarnings("unchecked")
    public synchronized void add(int priority, Consumer<?> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalArgumentException("the event type of " + listener + " cannot be learned");
        }
        int at = 0;
        while (at < listeners.size() && listeners.get(at).priority() <= priority) at++;
        listeners.add(at, new Listener(priority, type, (Consumer<Object>) listener));
    }

    /** Hands the event to the listeners of its type in order, until {@code canceled} says it is. */
    public void dispatch(Object event, Predicate<Object> canceled) {
        for (Listener l : listeners) {
            if (canceled.test(event)) return;
            if (l.type().isInstance(event)) l.consumer().accept(event);
        }
    }
}

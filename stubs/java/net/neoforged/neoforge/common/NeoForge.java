// Stand-in for NeoForge's NeoForge: the game's event bus (its dispatch is the Forge stand-in's EventBus).
package net.neoforged.neoforge.common;

import java.util.function.Consumer;

import net.minecraftforge.eventbus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = new IEventBus() {
        private final EventBus listeners = new EventBus();

        @Override
        public <T extends Event> void addListener(Consumer<T> listener) {
            addListener(EventPriority.NORMAL, listener);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
            listeners.add(priority.ordinal(), listener);
        }

        @Override
        public <T extends Event> T post(T event) {
            // Dispatch stops at cancellation, while NeoForge still hands a cancelled event to
            // listeners registered to receive cancelled events.
            listeners.dispatch(event, e -> e instanceof ICancellableEvent c && c.isCanceled());
            return event;
        }
    };

    private NeoForge() {
    }
}

// Stand-in for NeoForge's ICancellableEvent: an event a listener can cancel.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    default void setCanceled(boolean cancel) {
        ((Event) this).canceled = cancel;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}

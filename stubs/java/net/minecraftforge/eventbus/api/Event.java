// Stand-in for Forge's Event: the base of the events on the event bus; cancellable events can be cancelled.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** Whether this kind of event can be cancelled. */
    public boolean isCancelable() {
        // Always false here; Forge checks @Cancelable.
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(getClass().getName() + " cannot be cancelled");
        }
        canceled = cancel;
    }
}

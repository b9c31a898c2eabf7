// Stand-in for JEI's EventRegistration (Forge): subscribes JEI's handlers to Forge's screen events.
package mezz.jei.forge.startup;

import java.util.function.Consumer;

import mezz.jei.forge.events.RuntimeEventSubscriptions;
import mezz.jei.gui.startup.JeiEventHandlers;
import net.minecraftforge.client.event.ScreenEvent;

public final class EventRegistration {
    private EventRegistration() {
    }

    public static void registerEvents(RuntimeEventSubscriptions subscriptions, JeiEventHandlers handlers) {
        subscriptions.register(new KeyHandler(handlers));
    }

    /** A named class, so the bus can read its event type from the Consumer it implements. */
    private record KeyHandler(JeiEventHandlers handlers) implements Consumer<ScreenEvent.KeyPressed.Pre> {
        @Override
        public void accept(ScreenEvent.KeyPressed.Pre event) {
            if (!event.isCanceled() && handlers.onKeyPressed(event.getScreen(), event.getKeyCode(), event.getScanCode())) {
                event.setCanceled(true);
            }
        }
    }
}

// Stand-in for JEI's RuntimeEventSubscriptions: the listeners JEI put on Forge's bus, so they can be taken off again.
package mezz.jei.forge.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

public class RuntimeEventSubscriptions {
    private final List<Object> listeners = new ArrayList<>();

    public void register(Consumer<ScreenEvent.KeyPressed.Pre> listener) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, listener);
        listeners.add(listener);
    }

    public void clear() {
        for (Object listener : listeners) MinecraftForge.EVENT_BUS.unregister(listener);
        listeners.clear();
    }
}

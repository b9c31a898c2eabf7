// Stand-in for JEI's ForgeGuiPlugin: builds the runtime's screens and subscribes JEI's key handler on Forge's bus;
// the subscriptions go when the runtime does.
package mezz.jei.forge.plugins.forge;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IRuntimeRegistration;
import mezz.jei.forge.events.RuntimeEventSubscriptions;
import mezz.jei.forge.startup.EventRegistration;
import mezz.jei.gui.startup.JeiEventHandlers;
import mezz.jei.gui.startup.JeiGuiStarter;
import mezz.jei.library.load.registration.RuntimeRegistration;
import net.minecraft.resources.Identifier;

public class ForgeGuiPlugin implements IModPlugin {
    private RuntimeEventSubscriptions subscriptions = new RuntimeEventSubscriptions();

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("jei", "forge_gui");
    }

    @Override
    public void registerRuntime(IRuntimeRegistration registration) {
        subscriptions.clear();
        subscriptions = new RuntimeEventSubscriptions();
        JeiEventHandlers handlers = JeiGuiStarter.start((RuntimeRegistration) registration);
        EventRegistration.registerEvents(subscriptions, handlers);
    }

    @Override
    public void onRuntimeUnavailable() {
        subscriptions.clear();
    }
}

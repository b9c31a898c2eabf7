// Stand-in for JEI's FabricGuiPlugin: builds the runtime's screens.
package mezz.jei.fabric.plugins.fabric;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IRuntimeRegistration;
import mezz.jei.gui.startup.JeiGuiStarter;
import mezz.jei.library.load.registration.RuntimeRegistration;
import net.minecraft.resources.Identifier;

public class FabricGuiPlugin implements IModPlugin {
    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("jei", "fabric_gui");
    }

    @Override
    public void registerRuntime(IRuntimeRegistration registration) {
        JeiGuiStarter.start((RuntimeRegistration) registration);
    }
}

// Stand-in for JEI's NeoForgeGuiPlugin: builds the runtime's screens.
package mezz.jei.neoforge.plugins.neoforge;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IRuntimeRegistration;
import mezz.jei.gui.startup.JeiGuiStarter;
import mezz.jei.library.load.registration.RuntimeRegistration;
import net.minecraft.resources.Identifier;

public class NeoForgeGuiPlugin implements IModPlugin {
    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("jei", "neoforge_gui");
    }

    @Override
    public void registerRuntime(IRuntimeRegistration registration) {
        JeiGuiStarter.start((RuntimeRegistration) registration);
    }
}

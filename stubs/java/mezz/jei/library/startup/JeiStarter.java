// Stand-in for JEI's JeiStarter: finds the plugins (JEI's vanilla one, the loader's GUI one, and those the
// ServiceLoader lists); start() loads them and builds the runtime, stop() takes it down.
package mezz.jei.library.startup;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.Internal;
import mezz.jei.common.input.IInternalKeyMappings;
import mezz.jei.fabric.plugins.fabric.FabricGuiPlugin;
import mezz.jei.forge.plugins.forge.ForgeGuiPlugin;
import mezz.jei.library.config.RecipeCategorySortingConfig;
import mezz.jei.library.focus.FocusFactory;
import mezz.jei.library.load.PluginCaller;
import mezz.jei.library.load.PluginLoader;
import mezz.jei.library.load.registration.RuntimeRegistration;
import mezz.jei.library.plugins.vanilla.VanillaPlugin;
import mezz.jei.library.recipes.RecipeManagerInternal;
import mezz.jei.library.runtime.JeiRuntime;
import mezz.jei.neoforge.plugins.neoforge.NeoForgeGuiPlugin;
import net.mezzdev.config.api.sorting.ISortingConfig;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Ingredient;

public final class JeiStarter {
    private static final Logger LOGGER = LoggerFactory.getLogger("JEI");

    private final List<IModPlugin> plugins;
    private final ISortingConfig.Plain<Identifier> sortingConfig = new ISortingConfig.Plain<>();

    /** For the loader "forge", "neoforge" or "fabric". */
    public JeiStarter(String loader) {
        Supplier<Ingredient> fireworkDyes = switch (loader) {
            case "forge" -> mezz.jei.forge.platform.RecipeHelper::getFireworkDyes;
            case "neoforge" -> mezz.jei.neoforge.platform.RecipeHelper::getFireworkDyes;
            case "fabric" -> mezz.jei.fabric.platform.RecipeHelper::getFireworkDyes;
            default -> throw new IllegalArgumentException("unknown loader " + loader);
        };
        Internal.setKeyMappings(IInternalKeyMappings.Keys.defaults());
        List<IModPlugin> found = new ArrayList<>();
        found.add(new VanillaPlugin(fireworkDyes));
        found.add(loader.equals("forge") ? new ForgeGuiPlugin() : loader.equals("neoforge") ? new NeoForgeGuiPlugin() : new FabricGuiPlugin());
        ServiceLoader.load(IModPlugin.class, IModPlugin.class.getClassLoader()).forEach(found::add);
        plugins = List.copyOf(found);
    }

    public void start() {
        long t0 = System.nanoTime();
        PluginLoader pluginLoader = new PluginLoader(plugins);
        RecipeManagerInternal recipeManager = pluginLoader.createRecipeManager();
        IJeiRuntime runtime = createRuntime(pluginLoader.getIngredientManager(), recipeManager);
        Internal.setRuntime(runtime);
        PluginCaller.callOnPlugins("Sending Runtime", plugins, p -> p.onRuntimeAvailable(runtime));
        LOGGER.info("Starting JEI took {} ms", (System.nanoTime() - t0) / 1_000_000);
    }

    /** Lets the GUI plugin build the item list and the recipes screen, and makes the runtime of them. */
    private IJeiRuntime createRuntime(IIngredientManager ingredientManager, RecipeManagerInternal recipeManager) {
        FocusFactory focusFactory = new FocusFactory();
        IJeiHelpers helpers = () -> focusFactory;
        RuntimeRegistration registration = new RuntimeRegistration(ingredientManager, recipeManager,
                new RecipeCategorySortingConfig(sortingConfig), helpers);
        PluginCaller.callOnPlugins("Registering Runtime", plugins, p -> p.registerRuntime(registration));
        return new JeiRuntime(registration.recipesGui, helpers, registration.ingredientFilter, ingredientManager);
    }

    public void stop() {
        Internal.setRuntime(null);
        PluginCaller.callOnPlugins("Sending Runtime Unavailable", plugins, IModPlugin::onRuntimeUnavailable);
    }
}

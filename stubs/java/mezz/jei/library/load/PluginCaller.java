// Stand-in for JEI's PluginCaller: gives each plugin its turn, timed; a plugin's error is logged, not thrown.
package mezz.jei.library.load;

import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mezz.jei.api.IModPlugin;

public final class PluginCaller {
    private static final Logger LOGGER = LoggerFactory.getLogger("JEI");

    private PluginCaller() {
    }

    public static void callOnPlugins(String title, List<IModPlugin> plugins, Consumer<IModPlugin> func) {
        long start = System.nanoTime();
        PluginCallerTimer timer = new PluginCallerTimer();
        for (IModPlugin plugin : List.copyOf(plugins)) {
            try {
                timer.begin(title, plugin.getPluginUid());
                func.accept(plugin);
            } catch (RuntimeException | LinkageError e) {
                LOGGER.error("Caught an error from mod plugin: {} {}", plugin.getClass(), plugin.getPluginUid(), e);
            } finally {
                timer.end();
            }
        }
        LOGGER.info("{} took {} ms", title, (System.nanoTime() - start) / 1_000_000);
    }
}

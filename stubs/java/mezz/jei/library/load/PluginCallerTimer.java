// Stand-in for JEI's PluginCallerTimer: times each plugin's turn and logs the slow ones.
package mezz.jei.library.load;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.Identifier;

public class PluginCallerTimer {
    private static final Logger LOGGER = LoggerFactory.getLogger("JEI");

    private String title;
    private Identifier pluginUid;
    private long start;

    public void begin(String title, Identifier pluginUid) {
        this.title = title;
        this.pluginUid = pluginUid;
        this.start = System.nanoTime();
    }

    public void end() {
        long millis = (System.nanoTime() - start) / 1_000_000;
        if (millis >= 100) LOGGER.info("{}: {} took {} ms", title, pluginUid, millis);
    }
}

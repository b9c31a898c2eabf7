// Stand-in for JEI's Internal: the runtime and the key mappings, reachable from anywhere.
package mezz.jei.common;

import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.input.IInternalKeyMappings;

public final class Internal {
    private static volatile IJeiRuntime runtime;
    private static volatile IInternalKeyMappings keyMappings;

    private Internal() {
    }

    /** The runtime, or null while JEI is not running. */
    public static IJeiRuntime getJeiRuntime() {
        // JEI throws here while no runtime is set; this stub returns null.
        return runtime;
    }

    public static void setRuntime(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
    }

    public static IInternalKeyMappings getKeyMappings() {
        return keyMappings;
    }

    public static void setKeyMappings(IInternalKeyMappings mappings) {
        keyMappings = mappings;
    }
}

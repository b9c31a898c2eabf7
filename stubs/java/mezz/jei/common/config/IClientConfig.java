// Stand-in for JEI's IClientConfig: the client settings (only the low-memory search switch).
package mezz.jei.common.config;

public interface IClientConfig {
    boolean isLowMemorySlowSearchEnabled();
}

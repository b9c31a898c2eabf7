package net.milelor.jeioptimizations.compat;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Detects other mods whose JEI work overlaps with this one's.
 */
public final class Optimizers {

    private Optimizers() {
    }

    /**
     * A stock JEI version: three or four dot-separated numbers.
     */
    private static final Pattern STOCK_JEI =
        Pattern.compile("\\d+(\\.\\d+){2,3}");

    /** The reason to step aside, or {@code null} when there is none. */
    public static String stepAside(Map<String, String> mods, String jeiVersion, Path gameDir) {
        // Just Enough Threads is checked first and wins regardless of the JEI version string.
        if (mods.containsKey("justenoughthreads")) {
            return "Just Enough Threads already loads JEI after the join";
        }
        if (!STOCK_JEI.matcher(jeiVersion).matches()) {
            return "JEI " + jeiVersion + " is not a stock JEI build (JEAsync or a fork)";
        }
        // The config file is read only when ModernFix is installed.
        if (mods.containsKey("modernfix") && asyncJei(gameDir)) {
            return "ModernFix's async_jei is on";
        }
        return null;
    }

    /**
     * The name of the installed mod that already handles the search index, or
     * {@code null}.
     */
    public static String searchIndexOwner(Map<String, String> mods) {
        // When both mods are installed, JEIOptimizer is reported.
        if (mods.containsKey("jeioptimizer")) {
            return "JEIOptimizer";
        }
        if (mods.containsKey("fastjei")) {
            return "FastJEI (Just Enough Freezes)";
        }
        return null;
    }

    /** Whether ModernFix's mixin config enables async_jei. */
    private static boolean asyncJei(Path gameDir) {
        Path file = gameDir.resolve("config").resolve("modernfix-mixins.properties");
        if (!Files.isRegularFile(file)) {
            return false;
        }
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        // A missing key defaults to "", so it reads as off; surrounding spaces and letter case are
        // ignored.
        return "true".equalsIgnoreCase(p.getProperty("mixin.perf.async_jei", "").trim());
    }
}

package net.milelor.jeioptimizations.compat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Detects other mods whose JEI work overlaps with this one's.
 */
public final class Optimizers {

    private Optimizers() {
    }

    /**
     * A stock JEI version: three or four dot-separated numbers.
     */
    private static final java.util.regex.Pattern STOCK_JEI =
        java.util.regex.Pattern.compile("\\d+(\\.\\d+){2,3}");

    /** The reason to step aside, or {@code null} when there is none. */
    public static String stepAside(Map<String, String> mods, String jeiVersion, Path gameDir) {
        if (mods.containsKey("justenoughthreads")) {
            return "Just Enough Threads already loads JEI after the join";
        }
        if (!STOCK_JEI.matcher(jeiVersion).matches()) {
            return "JEI " + jeiVersion + " is not a stock JEI build (JEAsync or a fork)";
        }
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
        java.util.Properties p = new java.util.Properties();
        try (java.io.Reader in = Files.newBufferedReader(file, java.nio.charset.StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (java.io.IOException | IllegalArgumentException e) {
            return false;
        }
        return "true".equalsIgnoreCase(p.getProperty("mixin.perf.async_jei", "").trim());
    }
}

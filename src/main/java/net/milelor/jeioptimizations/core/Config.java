package net.milelor.jeioptimizations.core;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings, read from config/jeioptimizations.properties.
 *
 * <p>Each key is its field's name in snake_case ({@code waitForRecipes} is {@code wait_for_recipes}). A
 * missing file gives the defaults; a missing key keeps its default, and so does a key whose value cannot
 * be read, which the game log names. Plain Java, no Minecraft types.
 */
public final class Config {
    private static final Logger LOG = LoggerFactory.getLogger("JEI/EMI Optimizations");

    /** Whether the mod does anything at all. */
    public boolean enabled = true;
    /** Whether JEI is held back until the deferred recipes are in (where the loader can hold it). */
    public boolean waitForRecipes = true;
    /** Whether JEI's search index is built after the join. */
    public boolean deferSearchIndex = true;
    /** Whether the loading bar and the loading toast show. */
    public boolean showProgress = true;
    /** Whether creative tabs keep their contents between rebuilds. */
    public boolean reuseCreativeTabs = true;
    /** Whether the firework dyes are kept between JEI reloads. */
    public boolean keepFireworkDyes = true;
    /** Whether the R/U slot ids are kept for large slots. */
    public boolean keepSlotIds = true;
    /** Whether the category sorting config shares one list of category ids. */
    public boolean sameCategoryIds = true;
    /** The most a frame gives to JEI's load. */
    public long frameBudgetNanos = 4_000_000L;
    /** What each step of a finish on request takes, so the progress screen still moves. */
    public long finishBudgetNanos = 50_000_000L;
    /** How long the game must stand still for a stall to be logged; 0 or less is off. */
    public long stallLogNanos = 1_000_000_000L;
    /** The share of the time since the last frame JEI's load may take, in percent. */
    public int clientSharePercent = 25;
    /** The threads that lay out the deferred recipes. */
    public int workerThreads = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);

    public static Config defaults() {
        return new Config();
    }

    /**
     * Reads the settings from {@code file}; the defaults where it is missing or cannot be read.
     */
    public static Config load(Path file) {
        Config c = new Config();
        if (!Files.isRegularFile(file)) {
            return c;
        }
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException | IllegalArgumentException e) {
            LOG.warn("Could not read {}; using the default settings", file, e);
            return c;
        }
        c.enabled = read(p, "enabled", c.enabled, Config::bool);
        c.waitForRecipes = read(p, "wait_for_recipes", c.waitForRecipes, Config::bool);
        c.deferSearchIndex = read(p, "defer_search_index", c.deferSearchIndex, Config::bool);
        c.showProgress = read(p, "show_progress", c.showProgress, Config::bool);
        c.reuseCreativeTabs = read(p, "reuse_creative_tabs", c.reuseCreativeTabs, Config::bool);
        c.keepFireworkDyes = read(p, "keep_firework_dyes", c.keepFireworkDyes, Config::bool);
        c.keepSlotIds = read(p, "keep_slot_ids", c.keepSlotIds, Config::bool);
        c.sameCategoryIds = read(p, "same_category_ids", c.sameCategoryIds, Config::bool);
        c.frameBudgetNanos = read(p, "frame_budget_nanos", c.frameBudgetNanos, Long::parseLong);
        c.finishBudgetNanos = read(p, "finish_budget_nanos", c.finishBudgetNanos, Long::parseLong);
        c.stallLogNanos = read(p, "stall_log_nanos", c.stallLogNanos, Long::parseLong);
        c.clientSharePercent = read(p, "client_share_percent", c.clientSharePercent, Integer::parseInt);
        c.workerThreads = read(p, "worker_threads", c.workerThreads, Integer::parseInt);
        return c;
    }

    /**
     * The key's value, trimmed and parsed; the default when the key is missing or the parser rejects
     * the value, which the game log then names.
     */
    private static <T> T read(Properties p, String key, T fallback, Function<String, T> parse) {
        String value = p.getProperty(key);
        if (value == null) {
            return fallback;
        }
        try {
            return parse.apply(value.trim());
        } catch (IllegalArgumentException e) {
            LOG.warn("jeioptimizations.properties: could not read {}={}; keeping {}", key, value, fallback);
            return fallback;
        }
    }

    /**
     * "true" or "false" in any case; anything else is rejected.
     */
    private static Boolean bool(String value) {
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            return Boolean.valueOf(value);
        }
        throw new IllegalArgumentException(value);
    }
}

package net.milelor.jeioptimizations.jei;

import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.recipes.RecipeManagerInternal;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.core.Fingerprint;
import net.milelor.jeioptimizations.core.Planner;
import net.milelor.jeioptimizations.core.PluginSource;
import net.milelor.jeioptimizations.core.PluginStore;

/**
 * Decides, per plugin, whether its recipe registration is deferred until after the join or run now. A plugin run now
 * is timed, and under a deep check its recipes are buffered, recorded the plain way and then applied.
 */
public final class RecipeDeferral {

    private RecipeDeferral() {}

    /**
     * Wraps the call that gives each plugin its recipe registration turn. Outside a load the original is returned
     * unchanged.
     */
    public static Consumer<IModPlugin> wrap(final Consumer<IModPlugin> original) {
        final Load load = Load.current();
        if (load == null) {
            return original;
        }
        // The load is captured now; later calls use it even if another load becomes current.
        return plugin -> handle(load, plugin, original);
    }

    private static void handle(final Load load, final IModPlugin plugin, final Consumer<IModPlugin> original) {
        // Without the registration, its accessor or deferrable recipes, the plugin runs as JEI
        // would, untimed.
        if (load.registration == null || load.registrationAccess() == null || !Load.recipesDeferrable) {
            original.accept(plugin);
            return;
        }

        final String uid = plugin.getPluginUid().toString();
        final PluginStore.Entry entry = JeiOptimizations.store.entry(uid, plugin.getClass().getName(), PluginSource.of(plugin.getClass()));
        final String key = packKey(load);
        final Planner.Mode mode = Planner.plan(JeiOptimizations.config, JeiOptimizations.store,
            entry, uid, JeiOptimizations.jeiVersion, load.deepCheck);

        // Every other mode runs the plugin now.
        if (mode == Planner.Mode.AFTER_JOIN) {
            // A deferred plugin gets a copy of JEI's ingredient lists as they are now.
            IngredientView view = null;
            try {
                view = IngredientView.capture(ingredients(load));
            } catch (final RuntimeException | LinkageError e) {
                // The plugin is run now instead; the line names it.
                JeiOptimizations.log.line("at the join: " + uid + " (JEI's ingredient lists could not be copied for it: " + e + ")");
            }
            // If the copy failed, execution falls through and the plugin runs now.
            if (view != null) {
                final PluginStore.Record record = entry.record(key);
                load.defer(plugin, original, entry, uid, key, record, view);
                // A null record means nothing is stored for this pack key yet, and this run
                // records one.
                final String check = record == null ? "first time with these mods and recipes: recorded"
                        : record.matched ? "counts checked"
                        : (record.plain ? "checked against the plain way" : "checked against the last launch");
                JeiOptimizations.log.line(String.format("after the join: %s (%s, %s)", uid,
                        entry.recipeNanos < 0 ? "not measured yet" : String.format("%.0f ms last launch", entry.recipeNanos / 1e6),
                        check));
                return;
            }
        }

        normal(load, plugin, original, entry, uid, key);
    }

    /**
     * Runs the plugin now and records how long it took. Under a deep check its recipes are buffered first, recorded
     * the plain way if the load allows it, and then applied.
     */
    private static void normal(final Load load, final IModPlugin plugin, final Consumer<IModPlugin> original,
            final PluginStore.Entry entry, final String uid, final String key) {
        final long t0 = System.nanoTime();
        if (!load.deepCheck) {
            original.accept(plugin);
            entry.recipeNanos = System.nanoTime() - t0;
            return;
        }
        final RecipeBuffer buffer = new RecipeBuffer();
        // While the buffer is active the plugin's recipes go into it; end must run on both paths
        // before anything is applied.
        RecipeBuffer.begin(buffer);
        try {
            original.accept(plugin);
        } catch (final RuntimeException | LinkageError e) {
            // The plugin failed: apply what it had added so far, then rethrow.
            RecipeBuffer.end();
            // Whatever the plugin added before failing still reaches JEI.
            apply(load, buffer);
            throw e;
        }
        RecipeBuffer.end();
        final long pluginNanos = System.nanoTime() - t0;
        // Only when the load allows it is a plain record stored.
        if (load.checkBypass(buffer, uid)) {
            rememberPlain(load, buffer, entry, uid, key);
        }

        final long applyStart = System.nanoTime();
        apply(load, buffer);
        // The time covers the plugin and applying its recipes, but not taking the record.
        entry.recipeNanos = pluginNanos + (System.nanoTime() - applyStart);
        JeiOptimizations.log.line(String.format("deep check %s: %d recipes in %.0f ms, recorded the plain way",
                uid, buffer.size(), entry.recipeNanos / 1e6));
    }

    /**
     * Stores a record of the buffered recipes, marked as taken the plain way, under the pack key.
     */
    private static void rememberPlain(final Load load, final RecipeBuffer buffer, final PluginStore.Entry entry,
            final String uid, final String key) {
        try {
            final Fingerprint f = Fingerprints.of(buffer, recipeManager(load), ingredients(load));
            // The types are sorted so a record lists them in the same order on every launch.
            final PluginStore.Record record = new PluginStore.Record(new TreeMap<>(f.types()), buffer.countsByType());
            record.plain = true;
            entry.remember(key, record);
        } catch (final ReflectiveOperationException | RuntimeException e) {
            JeiOptimizations.log.line("no record for " + uid + ": " + e);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static void apply(final Load load, final RecipeBuffer buffer) {
        // types and lists are parallel: entry i of lists holds the recipes for type i.
        for (int i = 0; i < buffer.types.size(); i++) {
            load.registration.addRecipes((IRecipeType) buffer.types.get(i), (List) buffer.lists.get(i));
        }
    }

    /* Both read through the load's registration accessor. */
    static RecipeManagerInternal recipeManager(final Load load) {
        return load.registrationAccess().jeioptimizations$recipeManager();
    }

    static IIngredientManager ingredients(final Load load) {
        return load.registrationAccess().jeioptimizations$ingredientManager();
    }

    /** Computed once per load. */
    private static String packKey(final Load load) {
        if (load.packKey == null) load.packKey = PackKeys.current();
        return load.packKey;
    }
}

package net.milelor.jeioptimizations.jei7;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import mezz.jei.Internal;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.load.registration.RecipeRegistration;
import mezz.jei.recipes.RecipeManagerInternal;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.client16.LoadingToast;
import net.milelor.jeioptimizations.core.Planner;
import net.milelor.jeioptimizations.core.PluginSource;
import net.milelor.jeioptimizations.core.PluginStore;
import net.milelor.jeioptimizations.core.TickWork;
import net.milelor.jeioptimizations.jei7.mixin.RecipeManagerInternalInvoker;
import net.minecraft.util.ResourceLocation;

/**
 * One JEI load, from the creation of the recipe registration to the insertion of the last
 * plugin deferred until after the join.
 *
 * <p>Plugins the planner marks for after the join are taken out of the normal registration.
 * Once JEI's start has returned, a worker thread runs their recipe registration against a
 * snapshot of the ingredients, and each tick the client thread inserts a slice of the
 * finished plugins' recipes into JEI's recipe manager, through the mixin invoker when it is
 * there, otherwise through JEI's public addRecipe.</p>
 */
public final class Load {
    private static Load current;
    private static int counter;
    /** True while this class is inserting deferred recipes into JEI's recipe manager. */
    public static boolean inserting;

    final int number = ++counter;
    private final long startNanos = System.nanoTime();
    private final Thread client = Thread.currentThread();
    private final TickWork work = new TickWork(System::nanoTime);
    private final List<Deferred> deferred = new ArrayList<>();

    private boolean registering = true;
    private ImmutableMap<ResourceLocation, IRecipeCategory<?>> categories;
    private IJeiHelpers helpers;
    private IIngredientManager ingredients;
    private IIngredientManager atJoin;
    private IVanillaRecipeFactory factory;
    private RecipeManagerInternal recipes;
    private ExecutorService worker;
    private boolean startReturned;
    private volatile boolean finished;

    private Load() {}

    /** Starts a new load when JEI starts, stopping any load still running. */
    public static void begin() {
        if (current != null) {
            current.cancel("JEI started again");
        }
        // When the mod is inactive, current stays null, so every static hook below returns without
        // doing anything.
        current = JeiOptimizations.active ? new Load() : null;
    }

    /** Records the inputs of the first recipe registration. Client thread only. */
    public static void registrationCreated(ImmutableMap<ResourceLocation, IRecipeCategory<?>> categories,
            IJeiHelpers helpers, IIngredientManager ingredients, IVanillaRecipeFactory factory) {
        Load load = current;
        // Only the first registration of a load is recorded, and only from the thread that began
        // the load; later registrations keep the inputs already captured.
        if (load == null || !load.registering || load.categories != null
                || Thread.currentThread() != load.client) {
            return;
        }
        load.categories = categories;
        load.helpers = helpers;
        load.ingredients = ingredients;
        load.factory = factory;
    }

    /** Records JEI's recipe manager while registering. Client thread only. */
    public static void recipeManagerCreated(RecipeManagerInternal recipes) {
        Load load = current;
        if (load == null || !load.registering || Thread.currentThread() != load.client) {
            return;
        }
        load.recipes = recipes;
    }

    /** Wraps the consumer that registers each plugin's recipes, once a registration is known. */
    public static Consumer<IModPlugin> wrap(Consumer<IModPlugin> original) {
        Load load = current;
        // Without recorded registration inputs the worker could not rebuild a registration, so no
        // plugin is deferred.
        if (load == null || load.categories == null) {
            return original;
        }
        return plugin -> load.handle(plugin, original);
    }

    private void handle(IModPlugin plugin, Consumer<IModPlugin> original) {
        String uid = plugin.getPluginUid().toString();
        PluginStore.Entry entry =
                JeiOptimizations.store.entry(uid, plugin.getClass().getName(), PluginSource.of(plugin.getClass()));
        Planner.Mode mode = Planner.plan(JeiOptimizations.config, JeiOptimizations.store, entry, uid,
                JeiOptimizations.jeiVersion, JeiOptimizations.deepCheck);
        if (mode == Planner.Mode.AFTER_JOIN) {
            // The ingredient snapshot is taken once, when the first plugin is deferred, and all
            // deferred plugins share it.
            if (atJoin == null) {
                atJoin = AtJoin.of(ingredients);
            }
            deferred.add(new Deferred(plugin, entry, uid));
            JeiOptimizations.log.line(String.format("after the join: %s (%s)", uid,
                    entry.recipeNanos < 0 ? "not measured yet"
                            : String.format("%.0f ms last launch", entry.recipeNanos / 1.0e6)));
            return;
        }
        long start = System.nanoTime();
        original.accept(plugin);
        // Plugins that run the normal way are timed too, so the planner has a measurement on the
        // next launch.
        entry.recipeNanos = System.nanoTime() - start;
    }

    /** Called once JEI's start has returned. Client thread only. */
    public static void startReturned() {
        Load load = current;
        if (load == null) {
            return;
        }
        load.registering = false;
        load.startReturned = true;
        if (load.deferred.isEmpty()) {
            // Nothing was deferred: the load is done.
            load.finish();
            return;
        }
        // Deferred recipes are still inserted without the invoker; step falls back to the
        // runtime's recipe manager.
        if (!(load.recipes instanceof RecipeManagerInternalInvoker)) {
            JeiOptimizations.log.line("JEI's recipe manager has no hook this mod fits: the deferred "
                    + "recipes go in through JEI's public addRecipe");
        }
        if (JeiOptimizations.config.showProgress) {
            LoadingToast.show();
        }
        load.startWorker();
    }

    /** Stops the current load when the player leaves the world. */
    public static void stopped() {
        if (current != null) {
            current.cancel("left the world");
        }
    }

    public static void step(long budgetNanos) {
        Load load = current;
        // Nothing is inserted until JEI's start has returned, even if work is queued.
        if (load == null || !load.startReturned || load.finished) {
            return;
        }
        try {
            load.work.run(budgetNanos);
            if (load.work.isEmpty()) {
                load.finish();
            }
        } catch (RuntimeException | LinkageError e) {
            // A failure turns deferral off for this JEI version and ends the load.
            JeiOptimizations.LOG.error("JEI/EMI Optimizations failed while loading JEI after the "
                    + "join; deferral is off for JEI {}", JeiOptimizations.jeiVersion, e);
            // Deferral is switched off for this JEI version from now on, not just for this load.
            JeiOptimizations.store.disabledJei.add(JeiOptimizations.jeiVersion);
            JeiOptimizations.log.line("load " + load.number + " failed: " + e);
            load.finish();
        }
    }

    /** True while a load is running. */
    public static boolean loading() {
        Load load = current;
        return load != null && !load.finished;
    }

    /**
     * Plugin-weighted estimate, capped at 0.99 while running; a plugin counts for half once the
     * worker has run it, the rest as its recipes are inserted.
     */
    public static float progress() {
        Load load = current;
        if (load == null || load.finished) {
            return 1.0f;
        }
        double all = 0;
        double done = 0;
        for (Deferred d : load.deferred) {
            // The weight is at least 1 ms, so a plugin that was never measured (recipeNanos -1)
            // still counts.
            double weight = Math.max(1.0e6, d.entry.recipeNanos);
            all += weight;
            if (d.ran) {
                // For example, a plugin that has run with 50 of 200 recipes inserted counts 0.5 +
                // 0.5 * 50 / 200 = 0.625 of its weight.
                done += weight * (d.total == 0 ? 1.0 : 0.5 + 0.5 * d.added / d.total);
            }
        }
        // This happens only with no deferred plugins, since each weight is at least 1e6.
        if (all == 0) {
            return 0.99f;
        }
        return (float) Math.min(0.99, done / all);
    }

    private void startWorker() {
        // Snapshot of the deferred plugins for the worker thread.
        List<Deferred> all = new ArrayList<>(deferred);
        worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "JEI/EMI Optimizations worker");
            // As a daemon, the worker does not keep the JVM alive on exit.
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        });
        worker.submit(() -> {
            for (Deferred item : all) {
                // A cancelled load stops the worker between plugins; a plugin already registering
                // runs to the end.
                if (finished) {
                    return;
                }
                long start = System.nanoTime();
                try {
                    RecipeRegistration registration =
                            new RecipeRegistration(categories, helpers, atJoin, factory);
                    item.plugin.registerRecipes(registration);
                    item.take(registration.getRecipes());
                } catch (Throwable e) {
                    item.failure = "failed on the worker: " + e;
                }
                item.runNanos = System.nanoTime() - start;
                // ran must be written last: the volatile write publishes recipes, total, failure
                // and runNanos to the client thread, which reads ran first.
                item.ran = true;
            }
        });
        for (Deferred item : all) {
            work.add(deadline -> insert(item, deadline));
        }
    }

    private int insert(Deferred d, long deadline) {
        // The worker has not finished this plugin yet; the client thread waits rather than
        // blocking the tick.
        if (!d.ran) {
            return TickWork.WAIT;
        }
        if (d.failure != null) {
            JeiOptimizations.log.line("after-join " + d.uid + ": " + d.failure
                    + "; it runs the plain way now");
            d.entry.verdict = PluginStore.Verdict.UNSAFE;
            d.entry.reason = d.failure;
            // Clearing failure makes the plain run happen once; later slices continue inserting
            // its recipes.
            d.failure = null;
            runPlain(d);
        }
        RecipeManagerInternalInvoker invoker = recipes instanceof RecipeManagerInternalInvoker
                ? (RecipeManagerInternalInvoker) recipes : null;
        long start = System.nanoTime();
        inserting = true;
        try {
            while (d.added < d.total) {
                // The deadline is checked before every recipe, so a slice can end without
                // inserting anything.
                if (System.nanoTime() >= deadline) {
                    return TickWork.MORE;
                }
                Object recipe = d.recipes.get(d.added);
                ResourceLocation uid = d.uids.get(d.added);
                // The index moves on before the call, so a recipe that throws is skipped rather
                // than retried, and progress counts it.
                d.added++;
                try {
                    if (invoker != null) {
                        invoker.jeioptimizations$addRecipe(recipe, uid);
                    } else {
                        Internal.getRuntime().getRecipeManager().addRecipe(recipe, uid);
                    }
                } catch (RuntimeException | LinkageError e) {
                    // A recipe that throws is logged and skipped.
                    JeiOptimizations.LOG.error("Caught an error from mod plugin: {} {}",
                            d.plugin.getClass(), d.plugin.getPluginUid(), e);
                }
            }
        } finally {
            // The flag is reset even when the slice returns early at the deadline.
            inserting = false;
            d.insertNanos += System.nanoTime() - start;
        }
        // The stored time is the sum of worker and client-thread time, and the planner reads it
        // next launch.
        d.entry.recipeNanos = d.runNanos + d.insertNanos;
        JeiOptimizations.log.line(String.format(
                "added %s after the join: %d recipes; plugin %.0f ms, client thread %.0f ms",
                d.uid, d.total, d.runNanos / 1.0e6, d.insertNanos / 1.0e6));
        // The lists are dropped once every recipe is in, so finished plugins hold no recipes.
        d.recipes = null;
        d.uids = null;
        return TickWork.DONE;
    }

    /** Runs a plugin's recipe registration on the client thread, against the full ingredient list. */
    private void runPlain(Deferred d) {
        long start = System.nanoTime();
        RecipeRegistration registration =
                new RecipeRegistration(categories, helpers, ingredients, factory);
        try {
            d.plugin.registerRecipes(registration);
        } catch (RuntimeException | LinkageError e) {
            JeiOptimizations.LOG.error("Caught an error from mod plugin: {} {}",
                    d.plugin.getClass(), d.plugin.getPluginUid(), e);
        }
        // Recipes registered before a throw are still kept and inserted.
        d.take(registration.getRecipes());
        d.runNanos = System.nanoTime() - start;
        JeiOptimizations.log.line(String.format("ran %s the plain way in %.0f ms", d.uid, d.runNanos / 1.0e6));
    }

    private void cancel(String why) {
        if (finished) {
            return;
        }
        JeiOptimizations.log.line("load " + number + " stopped: " + why);
        finish();
    }

    /**
     * finish can be reached from startReturned, step and cancel; the flag makes it run once.
     */
    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        // Clearing the pending work stops step from inserting any more.
        work.clear();
        if (worker != null) {
            // shutdown lets a running worker task end by itself; the finished flag makes it return
            // early.
            worker.shutdown();
        }
        JeiOptimizations.log.line(String.format("load %d done in %.1f s", number,
                (System.nanoTime() - startNanos) / 1.0e9));
        if (JeiOptimizations.deepCheck) {
            JeiOptimizations.writePackRecord();
        }
        JeiOptimizations.saveStore();
    }

    /** One deferred plugin: the worker registers its recipes, the client thread inserts them. */
    private static final class Deferred {
        final IModPlugin plugin;
        final PluginStore.Entry entry;
        final String uid;
        /**
         * ran and failure are volatile because the worker writes them and the client thread reads
         * them; the other fields rely on the publication through ran.
         */
        volatile boolean ran;
        volatile String failure;
        List<Object> recipes;
        List<ResourceLocation> uids;
        int total;
        int added;
        long runNanos;
        long insertNanos;

        Deferred(IModPlugin plugin, PluginStore.Entry entry, String uid) {
            this.plugin = plugin;
            this.entry = entry;
            this.uid = uid;
        }

        void take(ImmutableListMultimap<ResourceLocation, Object> registered) {
            recipes = new ArrayList<>(registered.size());
            uids = new ArrayList<>(registered.size());
            // Recipes and their category uids are kept in two parallel lists, with matching
            // indexes in entry order.
            for (Map.Entry<ResourceLocation, Object> e : registered.entries()) {
                uids.add(e.getKey());
                recipes.add(e.getValue());
            }
            total = recipes.size();
        }
    }
}

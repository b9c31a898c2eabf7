package net.milelor.jeioptimizations.jei;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.LongToIntFunction;

import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.core.HeldErrors;
import net.milelor.jeioptimizations.core.LayoutFailures;
import net.milelor.jeioptimizations.core.PluginStore;
import net.milelor.jeioptimizations.core.TickWork;

/**
 * One plugin's insertion into JEI, sliced so each call returns to the client thread by its
 * deadline.
 */
final class InsertJob implements LongToIntFunction {
    private static final int FIRST_SLICE = 64;

    private final Load load;
    private final Deferred deferred;
    /**
     * The pool's result once one has come in: its buffer and what the pool computed alongside it.
     */
    private Outcome outcome;
    private int list;
    private int offset;
    /**
     * How many recipes one slice adds; resized each pass from what a slice was observed to take.
     */
    private int slice = FIRST_SLICE;
    private long insertNanos;

    InsertJob(Load load, Deferred deferred) {
        this.load = load;
        this.deferred = deferred;
    }

    @Override
    public int applyAsInt(long deadline) {
        // Only the first call gets here. Once outcome is set, later calls skip straight to
        // inserting slices.
        if (outcome == null) {
            if (!deferred.outcome.isDone()) return TickWork.WAIT;
            outcome = deferred.outcome.getNow(null);
            // A finished future with no value leaves nothing to insert, so the job ends.
            if (outcome == null) return TickWork.DONE;
            if (!decide()) return TickWork.DONE;
            IngredientView.apply(RecipeDeferral.ingredients(load), outcome.changes);
            settleLayout();
        }
        // Precompute is opened on every call and closed in the finally, so nothing stays open
        // between ticks when the job returns MORE.
        Precompute.begin(outcome.suppliers, outcome.uids);
        try {
            while (list < outcome.buffer.lists.size()) {
                // The deadline is checked only before a slice starts, so one slice can run past it
                // by its own cost.
                if (System.nanoTime() >= deadline) return TickWork.MORE;
                List<?> recipes = outcome.buffer.lists.get(list);
                int end = Math.min(recipes.size(), offset + slice);
                long t0 = System.nanoTime();
                add(outcome.buffer.types.get(list), recipes.subList(offset, end));
                long spent = System.nanoTime() - t0;
                insertNanos += spent;
                deferred.added += end - offset;
                // For example, 100 recipes in 2 ms is 20,000 ns each. With 30 ms left, the next
                // slice is 30,000,000 / 3 / 20,000 = 500 recipes.
                slice = nextSlice(spent, end - offset, deadline);
                offset = end;
                // An empty list gives end = offset = 0 and is stepped over here. Its empty add
                // resets the slice to FIRST_SLICE.
                if (offset >= recipes.size()) {
                    list++;
                    offset = 0;
                }
            }
        } finally {
            Precompute.end();
        }
        // This marks progress complete whatever the per-slice counts summed to.
        deferred.added = deferred.total;
        deferred.view = null;
        int turnedAway = 0;
        // Entries still in the suppliers maps were laid out but never taken by JEI.
        for (Map<Object, Object> left : outcome.suppliers.values()) turnedAway += left.size();
        if (turnedAway > 0) {
            JeiOptimizations.log.line(deferred.uid + ": JEI turned away " + turnedAway + " of its recipes that were laid out for it (hidden before they went in, or their category no longer takes them)");
        }
        // This sums time on the plugin run, on the pool's per-recipe work and on the client thread
        // across all slices.
        deferred.entry.recipeNanos = outcome.runNanos + outcome.prepareNanos.get() + insertNanos;
        JeiOptimizations.log.line(String.format("added %s after the join: %d recipes; plugin %.0f ms, per-recipe work %.0f ms over the pool, client thread %.0f ms", deferred.uid, outcome.buffer.size(), outcome.runNanos / 1e6, outcome.prepareNanos.get() / 1e6, insertNanos / 1e6));
        return TickWork.DONE;
    }

    /**
     * Judges the outcome against the stored record and settles the verdict; true when the
     * buffered recipes may go to JEI.
     */
    private boolean decide() {
        if (outcome.bypassed) {
            RecipeBuffer rejected = new RecipeBuffer();
            rejected.bypassed = true;
            // An empty buffer flagged bypassed is what checkBypass is given to judge.
            load.checkBypass(rejected, deferred.uid);
            return fallBack("its recipes went past the buffer");
        }
        if (outcome.failure != null) {
            // Once the load runs the plain way from now on, the last verdict is kept.
            if (!load.plainFromNow) unsafe(outcome.failure);
            return fallBack(outcome.failure);
        }
        judge();
        return true;
    }

    /**
     * Retries on the client thread the first recipe of each type whose layout threw on the pool.
     * A type that does not throw there is laid out on the client thread from now on; one that
     * throws again is laid out on the client thread for this launch only.
     */
    private void settleLayout() {
        for (String type : outcome.layout.stoppedTypes()) {
            LayoutFailures.First first = outcome.layout.first(type);
            if (first == null) {
                JeiOptimizations.log.line(deferred.uid + ": its " + type + " recipes are laid out on the client thread as JEI adds them, as in earlier launches");
                continue;
            }
            // HeldErrors catches errors the layout holds instead of throwing. The finally stops it
            // even when compute throws.
            HeldErrors.start();
            Throwable again;
            try {
                Precompute.compute(first.recipe, (IRecipeCategory) first.category, RecipeDeferral.ingredients(load));
                again = HeldErrors.take();
            } catch (RuntimeException | LinkageError e) {
                again = e;
            } finally {
                HeldErrors.stop();
            }
            if (again == null) {
                deferred.entry.layOutOnClient(type, first.error);
                JeiOptimizations.log.line(deferred.uid + ": its " + type + " recipes are laid out on the client thread from now on: their category threw on the recipe pool (" + first.error + ") and not on the client thread");
            } else {
                JeiOptimizations.log.line(deferred.uid + ": its " + type + " recipes threw on the recipe pool and on the client thread (" + again + "); the rest are laid out on the client thread this launch only");
            }
        }
    }

    /**
     * Settles the verdict against the stored record.
     */
    private void judge() {
        PluginStore.Record record = deferred.record;
        // Without a fingerprint there is nothing to compare, so the verdict is left as it was.
        if (outcome.fingerprint == null) return;
        if (record == null) {
            deferred.entry.remember(deferred.packKey, new PluginStore.Record(new TreeMap<>(outcome.fingerprint.types()), outcome.handed));
            JeiOptimizations.log.line("recorded " + deferred.uid + " from its first run after the join");
            return;
        }
        if (outcome.countsDiffer) {
            deferred.entry.remember(deferred.packKey, new PluginStore.Record(new TreeMap<>(outcome.fingerprint.types()), outcome.handed));
            JeiOptimizations.log.line("checked " + deferred.uid + ": other counts than " + (record.plain ? "the plain way" : "the last launch") + " (handed over " + outcome.handed + ", before " + record.handed + "); recorded anew");
            return;
        }
        // Once a record has matched, its fingerprint is never compared again; only countsDiffer
        // above can replace it.
        if (record.matched || outcome.fingerprint.sameAs(record.fingerprint)) {
            if (!record.matched) {
                JeiOptimizations.log.line("checked " + deferred.uid + ": it matches " + (record.plain ? "the plain way" : "the last launch"));
            }
            record.matched = true;
            deferred.entry.verdict = PluginStore.Verdict.PROVEN;
            deferred.entry.reason = null;
            return;
        }
        if (outcome.fingerprint.sameTypeCounts(record.fingerprint)) {
            PluginStore.Record replacement = new PluginStore.Record(new TreeMap<>(outcome.fingerprint.types()), outcome.handed);
            // The replacement starts out matched, so later launches skip the fingerprint
            // comparison and are checked by counts only.
            replacement.matched = true;
            deferred.entry.remember(deferred.packKey, replacement);
            deferred.entry.verdict = PluginStore.Verdict.PROVEN;
            JeiOptimizations.log.line("checked " + deferred.uid + ": the same recipes per type as " + (record.plain ? "the plain way" : "the last launch") + ", other ingredient details (" + outcome.fingerprint.differenceTo(record.fingerprint) + "); JEI's own result for it changes between launches, so its counts are what is checked from now on");
        } else {
            deferred.entry.remember(deferred.packKey, new PluginStore.Record(new TreeMap<>(outcome.fingerprint.types()), outcome.handed));
            JeiOptimizations.log.line("checked " + deferred.uid + ": JEI takes other recipes than " + (record.plain ? "the plain way" : "the last launch") + " (" + outcome.fingerprint.differenceTo(record.fingerprint) + "); recorded anew");
        }
    }

    /**
     * Marks the plugin unsafe, with the reason.
     */
    private void unsafe(String why) {
        deferred.entry.verdict = PluginStore.Verdict.UNSAFE;
        deferred.entry.reason = why;
    }

    /**
     * Queues this plugin to run the plain way after the other plugins; always false.
     */
    private boolean fallBack(String why) {
        JeiOptimizations.log.line("after-join " + deferred.uid + ": " + why + "; it runs the plain way after the other plugins");
        load.fallbacks.add(deferred);
        // This counts the plugin's recipes as done so progress still completes without inserting
        // them.
        deferred.added = deferred.total;
        return false;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void add(IRecipeType<?> type, List<?> recipes) {
        try {
            load.registration.addRecipes((IRecipeType) type, recipes);
        } catch (RuntimeException | LinkageError e) {
            JeiOptimizations.LOG.error("Caught an error from mod plugin: {} {}", deferred.plugin.getClass(), deferred.plugin.getPluginUid(), e);
        }
    }

    /**
     * Runs one plugin unmodified, reading its view if it has one.
     */
    static void runPlain(Deferred deferred) {
        long t0 = System.nanoTime();
        IngredientView view = deferred.view;
        if (view != null) view.reading().begin();
        try {
            deferred.original.accept(deferred.plugin);
        } catch (RuntimeException | LinkageError e) {
            JeiOptimizations.LOG.error("Caught an error from mod plugin: {} {}", deferred.plugin.getClass(), deferred.plugin.getPluginUid(), e);
        } finally {
            // This runs even when there was no view to begin.
            IngredientView.end();
            deferred.view = null;
        }
        deferred.entry.recipeNanos = System.nanoTime() - t0;
        JeiOptimizations.log.line(String.format("ran %s the plain way in %.0f ms", deferred.uid, deferred.entry.recipeNanos / 1e6));
    }

    /**
     * The next slice is sized so a slice takes about a third of what is left to the deadline,
     * from what the last one was observed to need.
     */
    private static int nextSlice(long spentNanos, int done, long deadline) {
        if (done <= 0) return FIRST_SLICE;
        // The floor of 1 keeps the division below from dividing by zero when a slice took less
        // than a nanosecond per recipe.
        long perRecipe = Math.max(1, spentNanos / done);
        long left = Math.max(0, deadline - System.nanoTime());
        // At least one recipe per slice, so the job keeps moving even with the deadline already
        // passed.
        long count = Math.max(1, left / 3 / perRecipe);
        // The cap of 4096 keeps one slice bounded if the timing comes out very small.
        return (int) Math.min(4096, count);
    }
}

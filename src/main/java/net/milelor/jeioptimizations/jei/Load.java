package net.milelor.jeioptimizations.jei;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.load.registration.RecipeRegistration;
import mezz.jei.library.recipes.RecipeManagerInternal;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.client.LoadingToast;
import net.milelor.jeioptimizations.core.Fingerprint;
import net.milelor.jeioptimizations.core.PluginStore;
import net.milelor.jeioptimizations.core.TickWork;
import net.milelor.jeioptimizations.mixin.RecipeRegistrationAccessor;

/**
 * State that lives for one JEI load: the deferred plugins, the worker that runs them, and the
 * client-thread jobs that insert their recipes and publish JEI.
 */
public final class Load {

	/**
	 * The one load in progress. begin() replaces it, and finish() or cancel() clears it only while
	 * it is still this load.
	 */
	private static Load current;
	private static int counter;

	static volatile boolean recipesDeferrable = true;

	/** Recipes per prepared part. */
	private static final int CHUNK = 256;

	/**
	 * Loads are numbered from 1 in start order. The number is used only in log lines.
	 */
	public final int number = ++counter;
	final long startNanos = System.nanoTime();
	final TickWork work = new TickWork(System::nanoTime);
	final List<Deferred> deferred = new ArrayList<>();
	/** Deferred plugins that are run the plain way once all inserts are done. */
	final List<Deferred> fallbacks = new ArrayList<>();
	final Publication publication = new Publication(this);

	RecipeRegistration registration;
	SearchBuild search;
	final boolean deepCheck = JeiOptimizations.deepCheck;
	/** The pack key of this load. */
	String packKey;

	private ExecutorService worker;  // one thread: plugins run one after another, in order
	private ExecutorService pool;    // the recipe preparation
	private boolean startReturned;
	private boolean workerStarted;
	/**
	 * Volatile because the worker thread reads it between plugins, so a cancel on the client
	 * thread stops the worker loop.
	 */
	private volatile boolean finished;

	/** A behaviour check has failed; stop deferring plugins for the rest of this load. */
	volatile boolean plainFromNow;

	private Load() {}

	public static Load begin() {
		// A load still running when JEI starts again is cancelled first. current stays null if any
		// check below returns early.
		if (current != null) current.cancel("JEI started again");
		current = null;
		if (!JeiOptimizations.active) return null;
		if (!Hooks.check()) return null;
		// Without a known ingredient supplier the mod turns itself off, not just this load.
		if (!Fingerprints.available()) {
			JeiOptimizations.active = false;
			JeiOptimizations.log.line("not active: JEI " + JeiOptimizations.jeiVersion
				+ " has no ingredient supplier this mod knows");
			return null;
		}
		current = new Load();
		return current;
	}

	/** Keeps the first recipe registration of this load. */
	public static void registrationCreated(RecipeRegistration registration) {
		Load load = current;
		// Only the first registration counts. Later ones in the same load are ignored.
		if (load != null && load.registration == null) load.registration = registration;
	}

	/**
	 * Turns deferral off for this JEI version, publishes what there is and ends the load.
	 */
	public static void fail(Throwable e) {
		Load load = current;
		JeiOptimizations.LOG.error("JEI/EMI Optimizations failed while loading JEI after the join; "
			+ "deferral is off for JEI {}", JeiOptimizations.jeiVersion, e);
		JeiOptimizations.store.disabledJei.add(JeiOptimizations.jeiVersion);
		// With no load there is nothing to publish; only the disabled version is saved.
		if (load == null) {
			JeiOptimizations.saveStore();
			return;
		}
		JeiOptimizations.log.line("load " + load.number + " failed: " + e);
		load.work.clear();
		// Publishing may throw. It is caught so finish() still runs and the load does not stay
		// current.
		try {
			load.publication.release();
		} catch (RuntimeException | LinkageError again) {
			JeiOptimizations.LOG.error("JEI could not be published", again);
		}
		load.finish();
	}

	public static Load current() {
		return current;
	}

	/** JEI's start returned. */
	public static void startReturned() {
		Load load = current;
		if (load == null) return;
		load.startReturned = true;
		// Nothing was deferred and no search is pending, so the load can end at once.
		if (load.deferred.isEmpty() && load.search == null) {
			// nothing to stream
			load.finish();
		} else {
			load.startWorker();
		}
	}

	/** JEI stopped. */
	public static void stopped() {
		SlotIds.stopWarm();
		if (current != null) current.cancel("JEI stopped (left the world or reloaded)");
	}

	/** Spends up to this many nanoseconds on the queued client-thread work. */
	public static void step(long budgetNanos) {
		Load load = current;
		// Queued work waits until JEI's start has returned.
		if (load == null || !load.startReturned) return;
		try {
			if (!load.workerStarted) load.startWorker();
			load.work.run(budgetNanos);
			// The load ends on the first step that finds the queue empty. The finished check keeps
			// finish() from running twice.
			if (load.work.isEmpty() && !load.finished) load.finish();
		} catch (RuntimeException | LinkageError e) {
			fail(e);
		}
	}

	// ---- the UI context -----------------------------------------------------------------------

	/** A load is running and has not finished yet. */
	public static boolean loading() {
		Load load = current;
		return load != null && !load.finished;
	}

	/**
	 * True once every deferred plugin's recipes are added and only the search build is left.
	 */
	public static boolean searching() {
		Load load = current;
		if (load == null || load.finished || load.search == null) return false;
		for (Deferred d : load.deferred) {
			// total stays 0 until the worker has handled a plugin, so such a plugin is not done
			// yet.
			if (d.total == 0 || d.added < d.total) return false;
		}
		return true;
	}

	/** 0..1 across the whole load, each plugin weighted by its recorded recipe time. Never 1
	 *  until the load has finished. */
	public static float progress() {
		Load load = current;
		if (load == null || load.finished) return 1f;
		if (searching()) return load.search.progress();
		double all = 0, done = 0;
		for (int i = 0; i < load.deferred.size(); i++) {
			Deferred d = load.deferred.get(i);
			// The floor is 1,000,000 ns (1 ms), so a plugin with no recorded time still moves the
			// bar.
			double weight = Math.max(1_000_000, d.entry.recipeNanos); // a brand-new plugin still counts for something
			all += weight;
			if (d.total > 0) {
				// 20% for having run, 60% for preparation and 20% for inserts. For example, total
				// 512, prepared 256 and added 0 give 0.2 + 0.3 = 0.5 of the weight.
				done += weight * (0.2 + 0.6 * d.prepared.get() / d.total + 0.2 * d.added / d.total);
			}
		}
		// Capped at 0.99 so only a finished load reports 1.
		return all == 0 ? 0.99f : (float) Math.min(0.99, done / all);
	}

	// ---- behaviour screening ------------------------------------------------------------------

	/**
	 * Returns false, and turns deferral off for this JEI version, when the plugin's recipes
	 * reached JEI's recipe manager past the buffer.
	 */
	boolean checkBypass(RecipeBuffer buffer, String uid) {
		if (!buffer.bypassed) return true;
		JeiOptimizations.store.disabledJei.add(JeiOptimizations.jeiVersion);
		plainFromNow = true;
		JeiOptimizations.log.line("behaviour check: " + uid + "'s recipes reached JEI's recipe manager "
			+ "without RecipeRegistration.addRecipes; nothing is deferred with JEI "
			+ JeiOptimizations.jeiVersion + " from now on");
		return false;
	}

	/** Queues a plugin whose recipe registration is deferred. */
	void defer(IModPlugin plugin, Consumer<IModPlugin> original, PluginStore.Entry entry, String uid,
			String packKey, PluginStore.Record record, IngredientView view) {
		Deferred d = new Deferred(plugin, original, entry, uid, packKey, record);
		d.view = view;
		deferred.add(d);
	}

	// ---- the worker ---------------------------------------------------------------------------

	ExecutorService worker() {
		if (worker == null) worker = Executors.newSingleThreadExecutor(threads("JEI/EMI Optimizations worker"));
		return worker;
	}

	private ExecutorService pool() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(JeiOptimizations.config.workerThreads,
				threads("JEI/EMI Optimizations recipes"));
		}
		return pool;
	}

	private static ThreadFactory threads(String name) {
		AtomicInteger n = new AtomicInteger();
		return r -> {
			// Only pool threads get a number, such as "JEI/EMI Optimizations recipes 1". The
			// worker has a single thread.
			Thread t = new Thread(r, name + (name.endsWith("recipes") ? " " + n.incrementAndGet() : ""));
			t.setDaemon(true);
			// Daemon threads at lowered priority, so they neither keep the JVM alive nor outrank
			// the client thread.
			t.setPriority(Thread.NORM_PRIORITY - 1);
			return t;
		};
	}

	RecipeRegistrationAccessor registrationAccess() {
		// Null when no registration was seen or it lacks the accessor.
		return registration instanceof RecipeRegistrationAccessor access ? access : null;
	}

	private void startWorker() {
		if (workerStarted) return;
		workerStarted = true;
		if (JeiOptimizations.config.showProgress && (!deferred.isEmpty() || search != null)) {
			LoadingToast.show();
		}
		// the recipe jobs first, then the search jobs after them
		if (!deferred.isEmpty()) addRecipeJobs();
		if (search != null) search.addJobs(work);
	}

	private void addRecipeJobs() {
		final List<Deferred> all = new ArrayList<>(deferred);
		// runs every plugin's original on the worker, in order; a failing plugin is completed
		// with its failure and the next one runs
		worker().submit(() -> {
			for (int i = 0; i < all.size(); i++) {
				// cancel() sets finished; remaining plugins are skipped.
				if (finished) return;
				Deferred item = all.get(i);
				List<IngredientView.Change> made;
				try {
					made = runAndPrepare(item);
				} catch (Throwable e) {
					Outcome o = new Outcome();
					o.failure = "failed on the worker: " + e;
					item.total = 1;
					item.outcome.complete(o);
					continue;
				}
				// later plugins see the ingredient changes this one made
				for (int j = i + 1; j < all.size() && !made.isEmpty(); j++) {
					try {
						all.get(j).view = all.get(j).view.with(made);
					} catch (RuntimeException | LinkageError e) {
						// this plugin keeps the view it had
					}
				}
			}
		});

		// One insert job per deferred plugin, queued in the order the plugins were deferred.
		for (Deferred d : deferred) work.add(new InsertJob(this, d));
		// after the inserts: run the fallbacks the plain way and compact the recipe manager
		work.add(deadline -> {
			for (Deferred item : fallbacks) InsertJob.runPlain(item);
			fallbacks.clear();
			RecipeDeferral.recipeManager(this).compact();
			return TickWork.DONE;
		});
		publication.addReleaseJobs(work);
	}

	/** Runs one plugin's original off the client thread and starts preparing its recipes. */
	private List<IngredientView.Change> runAndPrepare(Deferred d) {
		Outcome o = new Outcome();
		long t0 = System.nanoTime();
		RecipeBuffer buffer = new RecipeBuffer();
		IngredientView view = d.view.buffering();
		// Buffering starts before the original runs. Both ends sit in finally so the thread-local
		// state is cleared even when the plugin throws.
		RecipeBuffer.begin(buffer);
		view.begin();
		try {
			d.original.accept(d.plugin);
		} catch (RuntimeException | LinkageError e) {
			o.failure = "failed on the worker: " + e;
		} finally {
			IngredientView.end();
			RecipeBuffer.end();
			o.runNanos = System.nanoTime() - t0;
		}
		o.changes = view.changes;

		o.buffer = buffer;
		o.handed = buffer.countsByType();
		// A bypass outranks a failure from an earlier check and marks the outcome bypassed rather
		// than failed.
		if (o.failure == null && buffer.bypassed) {
			o.bypassed = true;
		} else if (o.failure == null && plainFromNow) {
			o.failure = "an earlier behaviour check failed in this load";
		}
		// the plugin handed other counts than its record says
		if (o.failure == null && d.record != null && !o.handed.equals(d.record.handed)) {
			o.countsDiffer = true;
		}

		if (o.failure == null && !o.bypassed) {
			prepare(d, o);
			return o.changes;
		} else {
			// Failed or bypassed plugins prepare nothing. Their changes are not passed on to later
			// plugins.
			d.total = 1;
			d.outcome.complete(o);
			return Collections.emptyList();
		}
	}

	/** Prepares the plugin's recipes in chunks on the pool and merges the parts when all are done. */
	private void prepare(Deferred d, Outcome o) {
		RecipeManagerInternal recipes = RecipeDeferral.recipeManager(this);
		IIngredientManager ingredients = RecipeDeferral.ingredients(this);
		Fingerprints.contextOf(recipes); // touched once here, before the pool uses it

		List<CompletableFuture<Part>> parts = new ArrayList<>();
		int total = 0;
		for (int i = 0; i < o.buffer.types.size(); i++) {
			IRecipeType<?> type = o.buffer.types.get(i);
			List<?> list = o.buffer.lists.get(i);
			IRecipeCategory<?> category = recipes.getRecipeCategory(type);
			// Recipes of unknown or client-laid-out categories still count toward total, though
			// they get no parts.
			total += list.size();
			if (category == null) continue;
			String typeUid = type.getUid().toString();
			if (d.entry.laysOutOnClient(typeUid)) {
				// categories laid out on the client are not prepared
				o.layout.stop(typeUid);
				continue;
			}
			// 600 recipes give parts 0–256, 256–512 and 512–600.
			for (int from = 0; from < list.size(); from += CHUNK) {
				final int start = from;
				final int end = Math.min(list.size(), from + CHUNK);
				parts.add(CompletableFuture.supplyAsync(
					() -> Part.lay(d, o, category, typeUid, list, start, end, ingredients), pool()));
			}
		}
		// At least 1, so a plugin with no recipes still counts as run.
		d.total = Math.max(1, total);

		// With no parts, allOf is already complete and this runs at once on the worker. Otherwise
		// it runs on the thread that finishes the last part.
		CompletableFuture.allOf(parts.toArray(new CompletableFuture[0])).whenComplete((ignored, error) -> {
			Map<Object, Map<Object, Object>> suppliers = new IdentityHashMap<>();
			Map<Object, Object> uids = new IdentityHashMap<>();
			Fingerprint fingerprint = new Fingerprint();
			for (CompletableFuture<Part> p : parts) {
				// A failed part is left out; the other parts are still merged.
				Part part = p.isCompletedExceptionally() ? null : p.getNow(null);
				if (part == null) continue;
				// Identity maps: recipes and categories match by reference, not equals().
				suppliers.computeIfAbsent(part.category, k -> new IdentityHashMap<>()).putAll(part.suppliers);
				uids.putAll(part.uids);
				fingerprint.merge(part.fingerprint);
			}
			o.suppliers = suppliers;
			o.uids = uids;
			// no fingerprint when a part failed or a category fell back
			o.fingerprint = error == null && !o.layout.anyStopped() ? fingerprint : null;
			d.outcome.complete(o);
		});
	}

	// ---- the end ------------------------------------------------------------------------------

	void finish() {
		finished = true;
		IngredientView.forget();
		// shutdown() lets already-submitted tasks end; cancel() interrupts them instead.
		if (worker != null) worker.shutdown();
		if (pool != null) pool.shutdown();
		RecipeRegistrationAccessor access = registrationAccess();
		if (access != null) {
			SlotIds.warmLater(access.jeioptimizations$recipeManager(), access.jeioptimizations$ingredientManager());
		}
		JeiOptimizations.log.line(String.format("load %d finished %.1f s after JEI started",
			number, (System.nanoTime() - startNanos) / 1e9));
		JeiOptimizations.saveStore();
		if (deepCheck) JeiOptimizations.writePackRecord();
		if (current == this) current = null;
	}

	/**
	 * Ends the load early: queued work is dropped and the worker threads are stopped.
	 */
	void cancel(String why) {
		// Cancelling twice, or after finish(), does nothing.
		if (finished) return;
		finished = true;
		IngredientView.forget();
		work.clear();
		if (worker != null) worker.shutdownNow();
		if (pool != null) pool.shutdownNow();
		JeiOptimizations.log.line("load " + number + " cancelled: " + why);
		JeiOptimizations.saveStore();
		if (current == this) current = null;
	}

}

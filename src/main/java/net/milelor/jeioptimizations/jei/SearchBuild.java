package net.milelor.jeioptimizations.jei;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.search.PrefixInfo;
import mezz.jei.gui.ingredients.IListElement;
import mezz.jei.gui.ingredients.IListElementInfo;
import mezz.jei.gui.search.ElementPrefixParser;
import mezz.jei.gui.search.ElementSearch;
import mezz.jei.gui.search.IElementSearch;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.core.TickWork;
import net.milelor.jeioptimizations.mixin.search.ElementSearchAccessor;

/**
 * Builds JEI's search index after the join instead of while the element filter is constructed.
 *
 * <p>The filter starts with a stand-in search. The searchable strings of every prefix and the uid of
 * every ingredient are gathered on the client thread, one slice per tick; the index itself is then
 * built on the load's worker, answering JEI's string and uid lookups from what was gathered. When it
 * is done, elements added and changes made to the stand-in meanwhile are applied to it and it
 * replaces the stand-in on the filter.
 */
public final class SearchBuild {

    /** Set on the worker while it builds the index, so JEI's lookups are answered from here. */
    private static final ThreadLocal<SearchBuild> SERVING = new ThreadLocal<>();
    /** The build whose index is being built on the worker, visible to other threads as well. */
    private static volatile SearchBuild servingAll;
    /** Set while JEI constructs its element filter. */
    private static boolean constructing;
    public static volatile boolean available = true;

    public static boolean lowMemory(Object clientConfig) {
        try {
            return (Boolean) clientConfig.getClass().getMethod("isLowMemorySlowSearchEnabled").invoke(clientConfig);
        } catch (ReflectiveOperationException | RuntimeException notThere) {
            try {
                Object value = clientConfig.getClass().getMethod("lowMemorySlowSearchEnabled").invoke(clientConfig);
                return (Boolean) value.getClass().getMethod("get").invoke(value);
            } catch (ReflectiveOperationException | RuntimeException neither) {
                // Cannot be read, so take the low memory mode.
                return true;
            }
        }
    }

    /** Marks that JEI is about to construct its element filter. */
    public static void filterConstructing() {
        constructing = true;
    }

    /**
     * Hands out the empty stand-in the filter starts with, together with the build that will fill it,
     * when this build should replace JEI's own. Null leaves JEI to build its index as always - after a
     * failure, in the low memory mode, or when turned off.
     */
    public static IElementSearch standIn(
            boolean lowMemory,
            ElementPrefixParser parser,
            List<IListElementInfo<?>> infos,
            IIngredientManager ingredients
    ) {
        // Only the search created while the filter is constructed is deferred.
        if (!constructing) {
            return null;
        }
        constructing = false;
        Load load = Load.current();
        // Only one build per load; in the low memory mode, when turned off, or with no load
        // running, JEI keeps its own construction.
        if (load == null || load.search != null || lowMemory || !available) {
            return null;
        }
        if (!JeiOptimizations.config.deferSearchIndex) {
            return null;
        }
        if (JeiOptimizations.store.searchOffJei.contains(JeiOptimizations.jeiVersion)) {
            // A build failed before with this JEI version.
            return null;
        }
        SearchBuild build = new SearchBuild(load, parser, infos, ingredients);
        load.search = build;
        JeiOptimizations.log.line(
                "search index of " + infos.size() + " ingredients: built after the join");
        return build.standIn;
    }

    /** Hands over the filter that got the empty stand-in, so the build can later swap into it. */
    public static void filterCreated(SearchTarget filter) {
        constructing = false;
        Load load = Load.current();
        if (load != null && load.search != null && load.search.filter == null
                && filter.jeioptimizations$search() == load.search.standIn) {
            load.search.filter = filter;
        }
    }

    /** Remembers an element JEI adds while the build is still on its way, to add it to the real index. */
    public static void added(SearchTarget filter, IListElementInfo<?> info) {
        Load load = Load.current();
        if (load != null && load.search != null && load.search.filter == filter) {
            load.search.addedLater.add(info);
        }
    }

    /**
     * The strings a prefix gave for an item, taken from the build while the index is built. On the
     * worker, a string that was not prepared is an error; elsewhere it answers null and JEI reads its
     * own.
     */
    public static Collection<String> servedStrings(Object prefixInfo, Object info) {
        SearchBuild b = SERVING.get();
        boolean worker = b != null;
        if (!worker) {
            b = servingAll;
        }
        if (b == null) {
            return null;
        }
        // Prefixes are matched by identity, and `strings` holds one map per prefix at the same
        // position as in `prefixes`.
        for (int i = 0; i < b.prefixes.size(); i++) {
            if (b.prefixes.get(i) == prefixInfo) {
                Collection<String> s = b.strings.get(i).get(info);
                if (s != null) {
                    return s;
                }
                break;
            }
        }
        if (!worker) {
            return null;
        }
        // On the worker a gap fails the build, which `guarded` turns into JEI's own index built on
        // the client thread.
        throw new IllegalStateException("no strings prepared for " + prefixInfo + " of " + info);
    }

    /** The uid JEI would compute for this ingredient, precomputed into the build on the client. */
    public static Object servedUid(Object typedIngredient) {
        SearchBuild b = SERVING.get();
        boolean worker = b != null;
        if (!worker) {
            b = servingAll;
        }
        if (b == null) {
            return null;
        }
        Object uid = b.uids.get(typedIngredient);
        if (uid == null && worker) {
            throw new IllegalStateException("no uid prepared for " + typedIngredient);
        }
        return uid;
    }

    private final List<PrefixInfo<IListElementInfo<?>, IListElement<?>>> prefixes = new ArrayList<>();
    private final List<Map<Object, Collection<String>>> strings = new ArrayList<>();
    /**
     * Keyed by identity, so a lookup finds a uid only with the very object `getTypedIngredient()`
     * returned while preparing.
     */
    private final Map<Object, Object> uids = new IdentityHashMap<>();
    private final List<IListElementInfo<?>> addedLater = new ArrayList<>();
    private final List<Method> replayed = new ArrayList<>();
    private final List<Object[]> replayArgs = new ArrayList<>();
    private final Load load;
    private final ElementPrefixParser parser;
    private final List<IListElementInfo<?>> infos;
    private final IIngredientManager ingredients;
    private final IElementSearch standIn;
    private SearchTarget filter;
    private Future<IElementSearch> built;
    private boolean failed;
    private int next;
    private long clientNanos; // time spent on the client thread

    private SearchBuild(
            Load load,
            ElementPrefixParser parser,
            List<IListElementInfo<?>> infos,
            IIngredientManager ingredients
    ) {
        this.load = load;
        this.parser = parser;
        this.infos = infos;
        this.ingredients = ingredients;
        this.standIn = new ProgressiveSearch(this, parser.getNoPrefix(), infos).search;
    }

    /** The name of the search mode a prefix info is in, read reflectively. */
    static String mode(PrefixInfo<?, ?> prefix) {
        try {
            Method m = modeGetter;
            if (m == null) {
                // Looked up once, on the class of the first prefix asked, and then reused for
                // every prefix.
                modeGetter = m = prefix.getClass().getMethod("getMode");
            }
            // A missing getter or a non-enum result ends up as an IllegalStateException, which
            // `guarded` treats as a failed build.
            return ((Enum<?>) m.invoke(prefix)).name();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("JEI's search mode could not be read", e);
        }
    }

    private static volatile Method modeGetter;

    List<PrefixInfo<IListElementInfo<?>, IListElement<?>>> prefixes() {
        return prefixes;
    }

    /** The strings gathered for an element under a prefix, or null when there are none. */
    Collection<String> gathered(PrefixInfo<IListElementInfo<?>, IListElement<?>> prefix, IListElementInfo<?> info) {
        for (int i = 0; i < prefixes.size(); i++) {
            if (prefixes.get(i) == prefix) {
                return strings.get(i).get(info);
            }
        }
        return null;
    }

    /** Remembers a change made to the stand-in, to apply it to the real index before the swap. */
    void replayLater(Method method, Object[] args) {
        replayed.add(method);
        replayArgs.add(args);
    }

    /** The build's share of the progress; the swap takes the rest. */
    float progress() {
        if (built != null) {
            return built.isDone() ? 1.0F : 0.95F;
        }
        // Preparation fills up to 0.95, e.g. 2000 of 10000 elements gives 0.19; `max(1, ...)`
        // keeps an empty list at 0 instead of dividing by zero.
        return 0.95F * next / Math.max(1, infos.size());
    }

    /** Registers the two passes: the preparation, then the swap. */
    void addJobs(TickWork work) {
        if (filter == null) {
            // The filter never handed itself over, so there is nothing to swap into.
            JeiOptimizations.log.line(
                    "search index: the item list was not created as expected; JEI keeps its index-free search");
            return;
        }
        // Both passes are registered in this order: the swap needs the future the preparation
        // leaves in `built`.
        work.add(deadline -> guarded(true, deadline));
        work.add(deadline -> guarded(false, deadline));
    }

    /**
     * Runs a pass so that a failure ends with JEI's own index in place, built on the client thread,
     * and marks this JEI version so later joins build it JEI's own way.
     */
    private int guarded(boolean preparing, long deadline) {
        // After one pass fails, the other ends at once.
        if (failed) {
            return TickWork.DONE;
        }
        try {
            return preparing ? prepare(deadline) : swap(deadline);
        } catch (RuntimeException | LinkageError e) {
            failed = true;
            // From now on `standIn` returns null for this JEI version.
            JeiOptimizations.store.searchOffJei.add(JeiOptimizations.jeiVersion);
            JeiOptimizations.LOG.warn(
                    "JEI/EMI Optimizations could not build JEI's search index after the join; building it JEI's own way",
                    e);
            JeiOptimizations.log.line("search index failed (" + e
                    + "); building it here now, and at the join from now on with JEI "
                    + JeiOptimizations.jeiVersion);
            if (built != null) {
                built.cancel(true);
            }
            try {
                if (filter.jeioptimizations$search() == standIn) {
                    IElementSearch own = index();
                    for (IListElementInfo<?> info : addedLater) {
                        own.add(info, ingredients);
                    }
                    for (int i = 0; i < replayed.size(); i++) {
                        try {
                            // Unlike in `swap`, a refused change is skipped here, because this is
                            // already the fallback.
                            replayed.get(i).invoke(own, replayArgs.get(i));
                        } catch (ReflectiveOperationException refused) {
                            // JEI's index keeps what it has without this change
                        }
                    }
                    filter.jeioptimizations$swap(own);
                }
            } catch (RuntimeException | LinkageError again) {
                // The filter keeps the stand-in.
                JeiOptimizations.LOG.warn("JEI's search stays index-free for this session", again);
            }
            // The gathered strings and uids are dropped once no lookup can need them.
            strings.clear();
            uids.clear();
            return TickWork.DONE;
        }
    }

    /** Client: strings and uids per element and prefix, one tick's slice at a time; then the hand-off. */
    private int prepare(long deadline) {
        long t0 = System.nanoTime();
        try {
            if (prefixes.isEmpty()) {
                collectPrefixes();
            }
            while (next < infos.size()) {
                if (System.nanoTime() >= deadline) {
                    return TickWork.MORE;
                }
                // `next` keeps its value across ticks, so the next slice resumes where this one
                // stopped.
                IListElementInfo<?> info = infos.get(next++);
                for (int i = 0; i < prefixes.size(); i++) {
                    strings.get(i).put(info, prefixes.get(i).getStrings(info));
                }
                uids.put(info.getTypedIngredient(),
                        ElementSearchAccessor.jeioptimizations$getUid(info.getTypedIngredient(), ingredients));
            }
        } finally {
            // Counts client time even when the slice returns MORE or throws.
            clientNanos += System.nanoTime() - t0;
        }
        // Submitted only after every element is prepared, since the worker's lookups throw on
        // anything missing.
        built = load.worker().submit(() -> {
            SERVING.set(this);
            // Lets lookups on other threads read the gathered values while the worker builds; both
            // are cleared afterwards so later lookups fall back to JEI.
            servingAll = this;
            try {
                return index();
            } finally {
                servingAll = null;
                SERVING.remove();
            }
        });
        return TickWork.DONE;
    }

    private IElementSearch index() {
        return new ElementSearch(parser, infos, ingredients);
    }

    /** The enabled prefixes in JEI's order, followed by the no-prefix one. */
    private void collectPrefixes() {
        List<PrefixInfo<IListElementInfo<?>, IListElement<?>>> all = new ArrayList<>(parser.allPrefixInfos());
        all.add(parser.getNoPrefix());
        for (PrefixInfo<IListElementInfo<?>, IListElement<?>> p : all) {
            // Disabled prefixes get no strings; the `contains` check keeps the no-prefix one from
            // being listed twice.
            if (!mode(p).equals("DISABLED") && !prefixes.contains(p)) {
                prefixes.add(p);
                strings.add(new IdentityHashMap<>());
            }
        }
    }

    /** Client: apply what JEI did to the stand-in meanwhile, then install the finished index. */
    private int swap(long deadline) {
        if (!built.isDone()) {
            // Keeps the swap pending until the worker has finished.
            return TickWork.WAIT;
        }
        IElementSearch real;
        try {
            real = built.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return TickWork.DONE;
        } catch (ExecutionException e) {
            // Falls back to building the index here.
            JeiOptimizations.store.searchOffJei.add(JeiOptimizations.jeiVersion);
            JeiOptimizations.log.line("search index failed on the worker (" + e.getCause()
                    + "); building it here now, and at the join from now on with JEI "
                    + JeiOptimizations.jeiVersion);
            // Built on the client thread after the worker has cleared `servingAll`, so JEI
            // computes its own strings and uids.
            real = index();
        }
        if (filter.jeioptimizations$search() != standIn) {
            // JEI replaced the stand-in, so this index is no longer the one to give.
            JeiOptimizations.log.line("search index dropped: JEI rebuilt its item list meanwhile");
            return TickWork.DONE;
        }
        long t0 = System.nanoTime();
        // Elements added meanwhile go in first, then the recorded changes.
        for (IListElementInfo<?> info : addedLater) {
            real.add(info, ingredients);
        }
        // The changes JEI made to the stand-in meanwhile, in the order they were made.
        for (int i = 0; i < replayed.size(); i++) {
            try {
                replayed.get(i).invoke(real, replayArgs.get(i));
            } catch (InvocationTargetException e) {
                // A refused change fails the pass, so `guarded` installs JEI's own index instead.
                throw new IllegalStateException(
                        "JEI's search index refused a change made while it was built", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        filter.jeioptimizations$swap(real);
        // Only client-thread time is counted; the worker's build time is not.
        clientNanos += System.nanoTime() - t0;
        JeiOptimizations.log.line(String.format(
                "search index in: %d ingredients (+%d added meanwhile), client thread %.0f ms, %.1f s after JEI started",
                infos.size(), addedLater.size(),
                clientNanos / 1e6, (System.nanoTime() - load.startNanos) / 1e9));
        strings.clear();
        uids.clear();
        replayed.clear();
        replayArgs.clear();
        return TickWork.DONE;
    }
}

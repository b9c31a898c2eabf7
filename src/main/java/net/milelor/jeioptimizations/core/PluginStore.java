package net.milelor.jeioptimizations.core;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the loads learned about each JEI plugin, kept between launches as JSON.
 *
 * <p>Per plugin: how long its recipes took, whether it is safe to defer, its records by pack key, and the
 * recipe types laid out on the client thread. Per JEI version: whether deferral or the search index
 * build after the join are off. Plain Java, no Minecraft types.
 */
public final class PluginStore {
    private static final Logger LOG = LoggerFactory.getLogger("JEI/EMI Optimizations");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public enum Verdict {
        /** Not judged yet. */
        NEW,
        /** Its recipes after the join matched its record. */
        PROVEN,
        /** It failed after the join; it runs at the join. */
        UNSAFE
    }

    /** The entries by plugin uid. */
    public final Map<String, Entry> plugins = new TreeMap<>();
    /** JEI versions whose behaviour check failed: nothing is deferred with them. */
    public final Set<String> disabledJei = new TreeSet<>();
    /** JEI versions whose search index build after the join failed: it is built at the join. */
    public final Set<String> searchOffJei = new TreeSet<>();

    /**
     * One plugin, as long as its class and the jar it comes from stay the same.
     */
    public static final class Entry {
        private String className;
        private String source;
        /** How long its recipes took last launch; below 0 while not measured. */
        public long recipeNanos = -1;
        public Verdict verdict = Verdict.NEW;
        /** Why it is unsafe, or null. */
        public String reason;
        private final Map<String, Record> records = new TreeMap<>();
        /** The recipe types laid out on the client thread, with the error they threw on the pool. */
        private final Map<String, String> clientLayout = new TreeMap<>();

        private Entry() {
        }

        /**
         * The record filed under {@code packKey}, or null.
         */
        public Record record(String packKey) {
            return this.records.get(packKey);
        }

        public void remember(String packKey, Record record) {
            this.records.put(packKey, record);
        }

        public boolean laysOutOnClient(String typeUid) {
            return this.clientLayout.containsKey(typeUid);
        }

        /**
         * Lays the type's recipes out on the client thread from now on, noting the error that was thrown
         * on the pool.
         */
        public void layOutOnClient(String typeUid, Throwable error) {
            this.clientLayout.put(typeUid, String.valueOf(error));
        }

        /**
         * Takes what the pack's entry knows and this one does not yet, if both are the same plugin.
         */
        private void merge(Entry pack) {
            if (!Objects.equals(this.className, pack.className) || !Objects.equals(this.source, pack.source)) {
                return;
            }
            if (this.recipeNanos < 0) {
                this.recipeNanos = pack.recipeNanos;
            }
            if (this.verdict == Verdict.NEW) {
                this.verdict = pack.verdict;
                this.reason = pack.reason;
            }
            pack.records.forEach(this.records::putIfAbsent);
            pack.clientLayout.forEach(this.clientLayout::putIfAbsent);
        }
    }

    /**
     * What a plugin's recipes were at a launch: their fingerprint and the counts it handed to JEI.
     */
    public static final class Record {
        /** The fingerprint's summary, what is saved. */
        private final Map<String, String> types;
        /** The recipe counts the plugin handed to JEI, by type uid. */
        public final Map<String, Long> handed;
        /** Rebuilt from the summary; not saved. */
        public transient Fingerprint fingerprint;
        /** Its fingerprint matched once; from then on only the counts are checked. */
        public boolean matched;
        /** Recorded the plain way, at the join. */
        public boolean plain;

        public Record(Map<String, String> types, Map<String, Long> handed) {
            this.types = types;
            this.handed = handed;
            this.fingerprint = new Fingerprint(types);
        }

        private Record() {
            this(new TreeMap<>(), new TreeMap<>());
        }
    }

    /**
     * The plugin's entry; a new one when the plugin is new or its class or source changed.
     */
    public Entry entry(String uid, String className, String source) {
        Entry e = this.plugins.get(uid);
        if (e == null || !className.equals(e.className) || !source.equals(e.source)) {
            e = new Entry();
            e.className = className;
            e.source = source;
            this.plugins.put(uid, e);
        }
        return e;
    }

    /**
     * Adds what {@code pack} knows and this store does not yet; nothing this store has is replaced.
     */
    public void merge(PluginStore pack) {
        for (Map.Entry<String, Entry> e : pack.plugins.entrySet()) {
            Entry mine = this.plugins.putIfAbsent(e.getKey(), e.getValue());
            if (mine != null) {
                mine.merge(e.getValue());
            }
        }
        this.disabledJei.addAll(pack.disabledJei);
        this.searchOffJei.addAll(pack.searchOffJei);
    }

    /**
     * Writes the store to {@code file}, creating its folders.
     */
    public void save(Path file) throws IOException {
        Path dir = file.getParent();
        if (dir != null) {
            Files.createDirectories(dir);
        }
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(this, out);
        }
    }

    /**
     * The store saved in {@code file}; an empty one when it is missing or cannot be read.
     */
    public static PluginStore load(Path file) {
        if (!Files.isRegularFile(file)) {
            LOG.info("No plugin store at {} yet; starting with an empty one", file);
            return new PluginStore();
        }
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            PluginStore store = GSON.fromJson(in, PluginStore.class);
            if (store == null) {
                throw new IOException("the file is empty");
            }
            for (Entry e : store.plugins.values()) {
                for (Record r : e.records.values()) {
                    r.fingerprint = new Fingerprint(r.types);
                }
            }
            return store;
        } catch (IOException | RuntimeException e) {
            LOG.warn("Could not read the plugin store {}; starting with an empty one", file, e);
            return new PluginStore();
        }
    }
}

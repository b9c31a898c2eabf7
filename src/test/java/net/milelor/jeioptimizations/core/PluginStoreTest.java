/*
 * Checks PluginStore, which keeps one Entry per plugin id, class and source jar. Each Entry holds
 * a measured time, a verdict with a reason, Records remembered under pack keys, and the recipe
 * types laid out on the client. The store also keeps the disabledJei and searchOffJei version
 * sets. The tests require that save and load round-trip all of this, that a changed class or
 * source gives a fresh entry, that merge only fills gaps from another store, and that a missing or
 * unreadable file loads as an empty store.
 */
package net.milelor.jeioptimizations.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginStoreTest {
    @TempDir
    Path dir;

    /**
     * Builds a Record whose fingerprint has seen count recipes of type a:crafting, each with one
     * ingredient named by its index, and whose handed map gives count for that type. The merge
     * test tells records apart by that count.
     */
    private static PluginStore.Record record(long count) {
        Fingerprint f = new Fingerprint();
        for (int i = 0; i < count; i++) {
            f.beginRecipe();
            f.ingredient(0, "item " + i);
            f.endRecipe("a:crafting");
        }
        return new PluginStore.Record(new TreeMap<>(f.types()), new TreeMap<>(Map.of("a:crafting", count)));
    }

    @Test
    void whatALoadLearnedSurvivesSaveAndLoad() throws IOException {
        PluginStore store = new PluginStore();
        PluginStore.Entry entry = store.entry("a:plugin", "a.Plugin", "a.jar");
        entry.recipeNanos = 123_456_789L;
        entry.verdict = PluginStore.Verdict.UNSAFE;
        entry.reason = "failed on the worker";
        PluginStore.Record record = record(3);
        // The summary's hash has its top bit set: it is read back as an unsigned number.
        assertTrue(record.fingerprint.types().get("a:crafting").split(" ")[1].charAt(0) >= '8');
        record.matched = true;
        record.plain = true;
        entry.remember("key1", record);
        entry.layOutOnClient("a:smelting", new IllegalStateException("no"));
        store.disabledJei.add("19.0");
        store.searchOffJei.add("19.1");
        // The nested folders do not exist in the fresh temp directory, so this save and the load
        // after it pass only if save creates them.
        Path file = this.dir.resolve("local/jeioptimizations/plugins.json");
        store.save(file);

        PluginStore back = PluginStore.load(file);
        // Asking for the same id, class and source returns the entry that was loaded rather than a
        // fresh one.
        PluginStore.Entry e = back.entry("a:plugin", "a.Plugin", "a.jar");
        assertEquals(123_456_789L, e.recipeNanos);
        assertEquals(PluginStore.Verdict.UNSAFE, e.verdict);
        assertEquals("failed on the worker", e.reason);
        PluginStore.Record r = e.record("key1");
        assertTrue(r.matched && r.plain);
        assertEquals(Map.of("a:crafting", 3L), r.handed);
        // The fingerprint is compared with sameAs after the round trip; with the hash checked
        // above, this covers a hash value that does not fit a signed long read.
        assertTrue(r.fingerprint.sameAs(record.fingerprint));
        // Only key1 was remembered, so any other key gives null.
        assertNull(e.record("key2"));
        assertTrue(e.laysOutOnClient("a:smelting"));
        // Only the type passed to layOutOnClient is recorded, and a:crafting was never laid out
        // there.
        assertFalse(e.laysOutOnClient("a:crafting"));
        assertEquals(Set.of("19.0"), back.disabledJei);
        assertEquals(Set.of("19.1"), back.searchOffJei);
    }

    @Test
    void aPluginWhoseClassOrSourceChangedStartsOver() {
        PluginStore store = new PluginStore();
        PluginStore.Entry entry = store.entry("a:plugin", "a.Plugin", "a-1.0.jar");
        entry.recipeNanos = 5;
        // The same three arguments return the same entry, along with its recipeNanos of 5.
        assertSame(entry, store.entry("a:plugin", "a.Plugin", "a-1.0.jar"));
        PluginStore.Entry moved = store.entry("a:plugin", "a.Plugin", "a-1.1.jar");
        assertNotSame(entry, moved);
        // The new jar name gives an entry that carries nothing over: -1 for "not measured" and
        // verdict NEW.
        assertEquals(-1, moved.recipeNanos);
        assertEquals(PluginStore.Verdict.NEW, moved.verdict);
        // A different class name under the same id and jar gives yet another entry.
        assertNotSame(moved, store.entry("a:plugin", "a.OtherPlugin", "a-1.1.jar"));
    }

    @Test
    void mergeAddsWhatThePackKnowsAndNeverOverwrites() {
        PluginStore pack = new PluginStore();
        PluginStore.Entry packed = pack.entry("a:plugin", "a.Plugin", "a.jar");
        packed.recipeNanos = 100;
        packed.verdict = PluginStore.Verdict.PROVEN;
        packed.remember("key1", record(1));
        packed.remember("key2", record(2));
        pack.entry("b:plugin", "b.Plugin", "b.jar").remember("key1", record(3));
        // The pack knows c only from c-2.0.jar, while the local store below has c-1.0.jar.
        pack.entry("c:plugin", "c.Plugin", "c-2.0.jar").remember("key1", record(4));
        pack.disabledJei.add("19.0");

        PluginStore local = new PluginStore();
        PluginStore.Entry mine = local.entry("a:plugin", "a.Plugin", "a.jar");
        PluginStore.Record own = record(1);
        mine.remember("key1", own);
        local.entry("c:plugin", "c.Plugin", "c-1.0.jar");
        local.disabledJei.add("18.0");
        // The local a entry is unmeasured and has only key1, b is unknown locally, and c differs
        // in source, so each case of merge is exercised at once.
        local.merge(pack);

        // The local record for key1 is kept as the same object, even though the pack has one under
        // that key.
        assertSame(own, mine.record("key1"));
        assertEquals(Map.of("a:crafting", 2L), mine.record("key2").handed);
        // The time and verdict come from the pack because the local entry had none.
        assertEquals(100, mine.recipeNanos);
        assertEquals(PluginStore.Verdict.PROVEN, mine.verdict);
        // The b entry exists after merge with the pack's record, so merge adds plugins the local
        // store lacked.
        assertEquals(Map.of("a:crafting", 3L), local.entry("b:plugin", "b.Plugin", "b.jar").record("key1").handed);
        // Another version of c: the pack's record is not for it.
        assertNull(local.entry("c:plugin", "c.Plugin", "c-1.0.jar").record("key1"));
        // The version sets are joined, not replaced.
        assertEquals(Set.of("18.0", "19.0"), local.disabledJei);

        // What the local store has already is kept.
        mine.recipeNanos = 7;
        mine.verdict = PluginStore.Verdict.UNSAFE;
        packed.verdict = PluginStore.Verdict.PROVEN;
        local.merge(pack);
        assertEquals(7, mine.recipeNanos);
        // Once the local entry has its own time and verdict, a second merge leaves both unchanged.
        assertEquals(PluginStore.Verdict.UNSAFE, mine.verdict);
    }

    @Test
    void aMissingOrUnreadableFileGivesAnEmptyStore() throws IOException {
        assertTrue(PluginStore.load(this.dir.resolve("none.json")).plugins.isEmpty());
        Path broken = Files.writeString(this.dir.resolve("plugins.json"), "{\"plugins\": [");
        // A truncated JSON array loads as empty rather than throwing, just as a file that does not
        // exist does.
        assertTrue(PluginStore.load(broken).plugins.isEmpty());
    }
}

package net.milelor.jeioptimizations.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A summary of a plugin's recipes, per recipe type: how many there are, and the sum of their hashes.
 *
 * <p>A recipe's 64-bit hash runs over its (role, uid) pairs in the order they are handed in: the same
 * ingredients in another order are another recipe. The recipes of a type are summed, so neither the
 * order of the recipes nor the order in which parts are merged changes the result. One thread fills a
 * fingerprint; parts are merged afterwards. Plain Java, no Minecraft types.
 */
public final class Fingerprint {
    private static final long FNV_OFFSET = 0xcbf29ce484222325L;
    private static final long FNV_PRIME = 0x100000001b3L;

    /** Per type uid: {recipe count, wrapping sum of the recipes' hashes}. */
    private final Map<String, long[]> types = new TreeMap<>();
    /** The hash of the recipe being handed in. */
    private long recipe;

    public Fingerprint() {
    }

    /**
     * The fingerprint a {@link #types()} summary was taken from.
     */
    Fingerprint(Map<String, String> summary) {
        for (Map.Entry<String, String> e : summary.entrySet()) {
            String v = e.getValue();
            int space = v.indexOf(' ');
            this.types.put(e.getKey(), new long[] {
                    Long.parseLong(v.substring(0, space)), Long.parseUnsignedLong(v.substring(space + 1), 16)});
        }
    }

    public void beginRecipe() {
        this.recipe = FNV_OFFSET;
    }

    public void ingredient(int role, String uid) {
        long h = (this.recipe ^ role) * FNV_PRIME;
        // The length keeps ("ab", "c") apart from ("a", "bc").
        h = (h ^ uid.length()) * FNV_PRIME;
        for (int i = 0; i < uid.length(); i++) {
            h = (h ^ uid.charAt(i)) * FNV_PRIME;
        }
        this.recipe = h;
    }

    public void endRecipe(String typeUid) {
        long[] t = this.types.computeIfAbsent(typeUid, k -> new long[2]);
        t[0]++;
        t[1] += mix(this.recipe);
    }

    /**
     * Adds another part's recipes to this one.
     */
    public void merge(Fingerprint other) {
        for (Map.Entry<String, long[]> e : other.types.entrySet()) {
            long[] t = this.types.computeIfAbsent(e.getKey(), k -> new long[2]);
            t[0] += e.getValue()[0];
            t[1] += e.getValue()[1];
        }
    }

    /**
     * Per type uid, "count hash" with the hash as 16 hex digits, sorted by type.
     */
    public Map<String, String> types() {
        Map<String, String> out = new TreeMap<>();
        for (Map.Entry<String, long[]> e : this.types.entrySet()) {
            out.put(e.getKey(), e.getValue()[0] + " " + String.format("%016x", e.getValue()[1]));
        }
        return out;
    }

    /**
     * The same recipes per type.
     */
    public boolean sameAs(Fingerprint other) {
        if (!this.types.keySet().equals(other.types.keySet())) {
            return false;
        }
        for (Map.Entry<String, long[]> e : this.types.entrySet()) {
            long[] o = other.types.get(e.getKey());
            if (e.getValue()[0] != o[0] || e.getValue()[1] != o[1]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The same number of recipes per type, whatever their ingredients.
     */
    public boolean sameTypeCounts(Fingerprint other) {
        if (!this.types.keySet().equals(other.types.keySet())) {
            return false;
        }
        for (Map.Entry<String, long[]> e : this.types.entrySet()) {
            if (e.getValue()[0] != other.types.get(e.getKey())[0]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The types that differ from {@code earlier}, for the log: "a:b 120 recipes, was 118; c:d other
     * ingredients".
     */
    public String differenceTo(Fingerprint earlier) {
        TreeSet<String> all = new TreeSet<>(this.types.keySet());
        all.addAll(earlier.types.keySet());
        List<String> parts = new ArrayList<>();
        for (String type : all) {
            long[] now = this.types.getOrDefault(type, new long[2]);
            long[] was = earlier.types.getOrDefault(type, new long[2]);
            if (now[0] != was[0]) {
                parts.add(type + " " + now[0] + " recipes, was " + was[0]);
            } else if (now[1] != was[1]) {
                parts.add(type + " other ingredients");
            }
        }
        return String.join("; ", parts);
    }

    /**
     * Spreads a recipe's hash over all 64 bits (SplitMix64's finalizer), so sums of close hashes differ.
     */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
        z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
        return z ^ (z >>> 31);
    }
}

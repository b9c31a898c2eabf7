package net.milelor.jeioptimizations.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * What changed between two launches' pack key inputs, for the log.
 *
 * <p>An input is a line like "jei 19.21.0.247" or "mod emi 1.1.22": what it names (everything before
 * the last space) and its version (the last word). Plain Java, no Minecraft types.
 */
public final class KeyDiff {
    private KeyDiff() {
    }

    /**
     * Null when both hold the same lines; otherwise the updates, then what was added, then what was
     * removed: "emi updated from 1.1 to 1.2; added mod fastjei 2.0; removed mod x 1.0".
     */
    public static String describe(List<String> last, List<String> now) {
        TreeSet<String> removed = new TreeSet<>(last);
        removed.removeAll(now);
        TreeSet<String> added = new TreeSet<>(now);
        added.removeAll(last);
        if (removed.isEmpty() && added.isEmpty()) {
            return null;
        }
        Map<String, String> removedByName = new TreeMap<>();
        for (String line : removed) {
            removedByName.put(name(line), line);
        }
        // "jei V" and "mod jei V" both say "jei updated ...": once
        Set<String> updates = new LinkedHashSet<>();
        List<String> additions = new ArrayList<>();
        for (String line : added) {
            String before = removedByName.remove(name(line));
            if (before != null) {
                // "mod emi" is shown as "emi"
                String name = name(line);
                updates.add(name.substring(name.lastIndexOf(' ') + 1) + " updated from " + version(before)
                        + " to " + version(line));
            } else {
                additions.add("added " + line);
            }
        }
        List<String> parts = new ArrayList<>(updates);
        parts.addAll(additions);
        for (String line : removedByName.values()) {
            parts.add("removed " + line);
        }
        return String.join("; ", parts);
    }

    /** What the line names: all but its last word. */
    private static String name(String line) {
        int space = line.lastIndexOf(' ');
        return space < 0 ? line : line.substring(0, space);
    }

    /** The line's version: its last word. */
    private static String version(String line) {
        return line.substring(line.lastIndexOf(' ') + 1);
    }
}

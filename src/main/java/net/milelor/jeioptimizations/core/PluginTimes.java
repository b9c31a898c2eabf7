package net.milelor.jeioptimizations.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * How long each named step of each plugin takes.
 *
 * <p>Only one span is open at a time. Plain Java, no Minecraft types: the clock is injected.
 */
public final class PluginTimes {
    /**
     * One plugin's time on one step.
     */
    public static final class Step {
        public final String step;
        public final String plugin;
        public final long nanos;

        Step(String step, String plugin, long nanos) {
            this.step = step;
            this.plugin = plugin;
            this.nanos = nanos;
        }
    }

    private final LongSupplier clock;
    private final Map<String, Long> totals = new LinkedHashMap<>();
    private String openKey;
    private long openStart;

    public PluginTimes(LongSupplier clock) {
        this.clock = clock;
    }

    public synchronized void begin(String step, String plugin) {
        openKey = step + '\n' + plugin;
        openStart = this.clock.getAsLong();
    }

    /**
     * Closes the open span, if any, adding its time to the step's total.
     */
    public synchronized void end() {
        if (openKey == null) {
            return;
        }
        this.totals.merge(this.openKey, this.clock.getAsLong() - this.openStart, Long::sum);
        this.openKey = null;
    }

    public synchronized List<Step> steps() {
        List<Step> out = new ArrayList<>(this.totals.size());
        for (Map.Entry<String, Long> e : this.totals.entrySet()) {
            int split = e.getKey().indexOf('\n');
            out.add(new Step(e.getKey().substring(0, split), e.getKey().substring(split + 1), e.getValue()));
        }
        return out;
    }

    public synchronized long nanos(String step, String plugin) {
        return this.totals.getOrDefault(step + '\n' + plugin, 0L);
    }

    public synchronized void clear() {
        this.totals.clear();
        this.openKey = null;
    }
}

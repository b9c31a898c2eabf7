package net.milelor.jeioptimizations.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.Internal;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.compat.Emi;
import net.milelor.jeioptimizations.core.TickWork;

/*
 * Holds back what JEI would publish during a load (the runtime sent to plugins, the runtime itself and the gui event
 * registrations) and hands it all over on release.
 */
public final class Publication {

    private final Load load;
    private List<IModPlugin> plugins;
    private Consumer<IModPlugin> sendRuntime;
    private IJeiRuntime runtime;
    private final List<Runnable> guiEvents = new ArrayList<>();
    private int next;
    private boolean released;

    Publication(final Load load) {
        this.load = load;
    }

    /** Whether publication is being held: enabled, possible, and the current load has deferred plugins and is not
    *  released yet. */
    public static boolean holding() {
        if (!JeiOptimizations.config.waitForRecipes || !JeiOptimizations.canHold) return false;
        final Load load = Load.current();
        // With no deferred plugins there is nothing to wait for, so nothing is held.
        return load != null && !load.deferred.isEmpty() && !load.publication.released;
    }

    boolean released() {
        return this.released;
    }

    /* The holds, each stored on the current load's publication. */

    public static void holdSendRuntime(final List<IModPlugin> plugins, final Consumer<IModPlugin> sendRuntime) {
        final Publication p = Load.current().publication;
        // The list is copied so the index kept in next stays valid whatever happens to the
        // caller's list.
        p.plugins = new ArrayList<>(plugins);
        p.sendRuntime = sendRuntime;
    }

    public static void holdRuntime(final IJeiRuntime runtime) {
        Load.current().publication.runtime = runtime;
    }

    public static void holdGuiEvents(final Runnable register) {
        Load.current().publication.guiEvents.add(register);
    }

    /** Sends the runtime to one held plugin per job run, then releases. */
    void addReleaseJobs(final TickWork work) {
        work.add(deadline -> {
            // next is shared with release, so each plugin receives the runtime exactly once,
            // whichever path reaches it.
            if (this.plugins != null && this.sendRuntime != null && this.next < this.plugins.size()) {
                sendRuntime(this.plugins.get(this.next++));
                return this.next >= this.plugins.size() ? TickWork.DONE : TickWork.MORE;
            }
            return TickWork.DONE;
        });
        // Queued after the sending job, this releases whatever is still held.
        work.add(deadline -> {
            release();
            return TickWork.DONE;
        });
    }

    /** Hands over everything held: the runtime to the remaining plugins, the runtime itself and the gui events. */
    void release() {
        // Repeat calls do nothing, so the release job and a direct call cannot publish twice.
        if (this.released) return;
        if (this.plugins != null && this.sendRuntime != null) {
            // The plugins the release jobs have not reached yet.
            while (this.next < this.plugins.size()) sendRuntime(this.plugins.get(this.next++));
        }
        // Set only after every plugin has its runtime; holding() stays true while they are sent.
        this.released = true;

        final boolean held = this.runtime != null || this.plugins != null || !this.guiEvents.isEmpty();
        if (this.runtime != null) Internal.setRuntime(this.runtime);
        for (final Runnable r : this.guiEvents) r.run();

        // For example, 12,340,000,000 ns since start prints as 12.3 s.
        final double seconds = (System.nanoTime() - this.load.startNanos) / 1_000_000_000.0;
        JeiOptimizations.log.line(String.format(held ? "JEI published %.1f s after it started"
                        : "every deferred recipe is in, %.1f s after JEI started",
                seconds));
        // When nothing was held but plugins were deferred, EMI is told here that the recipes are complete.
        if (!held && !this.load.deferred.isEmpty()) Emi.recipesComplete();
    }

    private void sendRuntime(final IModPlugin plugin) {
        try {
            this.sendRuntime.accept(plugin);
        } catch (final RuntimeException | LinkageError e) {
            // A failing plugin is logged and the rest still get the runtime.
            JeiOptimizations.LOG.error("Caught an error from mod plugin: {} {}",
                    plugin.getClass(), plugin.getPluginUid(), e);
        }
    }
}

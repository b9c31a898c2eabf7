/*
 * Bundles one deferred plugin with the callback it would have run, its saved store entry and
 * record, and progress state that other threads can read.
 */
package net.milelor.jeioptimizations.jei;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;

import net.milelor.jeioptimizations.core.PluginStore;

/**
 * One deferred plugin's work and its progress.
 */
final class Deferred {
    final IModPlugin plugin;
    final Consumer<IModPlugin> original;

    /** This plugin's saved work. */
    final PluginStore.Entry entry;
    final String uid;
    final String packKey;
    final PluginStore.Record record;
    /**
     * Created incomplete, and nothing in this class completes it.
     */
    final CompletableFuture<Outcome> outcome = new CompletableFuture<>();
    /**
     * Atomic, so concurrent threads can update this count without a lock.
     */
    final AtomicInteger prepared = new AtomicInteger();
    /**
     * Volatile, so a write on one thread is seen by readers on other threads.
     */
    volatile IngredientView view;
    volatile int total;
    volatile int added;

    Deferred(IModPlugin plugin, Consumer<IModPlugin> original, PluginStore.Entry entry,
             String uid, String packKey, PluginStore.Record record) {
        this.plugin = plugin;
        this.original = original;
        this.entry = entry;
        this.uid = uid;
        this.packKey = packKey;
        this.record = record;
    }
}

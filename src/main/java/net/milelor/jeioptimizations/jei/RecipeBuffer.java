package net.milelor.jeioptimizations.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mezz.jei.api.recipe.types.IRecipeType;

/**
 * Collects a plugin's addRecipes calls instead of passing them to JEI. The active buffer is kept per thread.
 */
public final class RecipeBuffer {

    private static final ThreadLocal<RecipeBuffer> ACTIVE = new ThreadLocal<>();

    final List<IRecipeType<?>> types = new ArrayList<>();
    final List<List<?>> lists = new ArrayList<>();
    /**
     * Set when recording is bypassed for this buffer.
     */
    public boolean bypassed;

    public static RecipeBuffer active() {
        return ACTIVE.get();
    }

    static void begin(final RecipeBuffer buffer) {
        ACTIVE.set(buffer);
    }

    static void end() {
        ACTIVE.remove();
    }

    public void add(final IRecipeType<?> type, final List<?> recipes) {
        this.types.add(type);
        // Keep our own copy of the list passed in.
        this.lists.add(new ArrayList<>(recipes));
    }

    public long size() {
        long n = 0;
        for (final List<?> l : this.lists) n += l.size();
        return n;
    }

    /** Recipe count per recipe type uid. */
    public Map<String, Long> countsByType() {
        final Map<String, Long> out = new TreeMap<>();
        for (int i = 0; i < this.types.size(); i++) {
            out.merge(this.types.get(i).getUid().toString(), (long) this.lists.get(i).size(), Long::sum);
        }
        return out;
    }
}

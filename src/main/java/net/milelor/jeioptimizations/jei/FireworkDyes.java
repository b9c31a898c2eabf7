package net.milelor.jeioptimizations.jei;

import net.milelor.jeioptimizations.JeiOptimizations;

/**
 * The ingredients fireworks may be coloured with, kept between rebuilds.
 */
public final class FireworkDyes {
    /**
     * The kept ingredients, or null while none are kept.
     */
    public static volatile Object kept;

    private FireworkDyes() {
    }

    /** Whether the ingredients are kept at all. */
    public static boolean on() {
        return JeiOptimizations.active && JeiOptimizations.config.keepFireworkDyes;
    }
}

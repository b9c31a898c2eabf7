/*
 * Invoker interface mixed into ElementSearch; callers use the static method below to reach the
 * target with the same two arguments.
 */
package net.milelor.jeioptimizations.mixin.search;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.gui.search.ElementSearch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link ElementSearch}'s private static {@code getUid}.
 */
@Mixin(value = ElementSearch.class, remap = false)
public interface ElementSearchAccessor {
    @Invoker("getUid")
    public static Object jeioptimizations$getUid(ITypedIngredient<?> typedIngredient, IIngredientManager ingredientManager) {
        // Mixin replaces this body with a call to the target, so the throw runs only if the mixin
        // was not applied.
        throw new AssertionError();
    }
}

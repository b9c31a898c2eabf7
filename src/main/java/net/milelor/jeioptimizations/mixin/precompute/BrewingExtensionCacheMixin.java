package net.milelor.jeioptimizations.mixin.precompute;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * JEI's {@code BrewingExtensionHelper} memoizes into {@code resolvedExtensions} and
 * {@code unresolvedRecipeClasses}. These are wrapped in synchronized collections so the helper
 * can be used from more than one thread.
 */
@Pseudo
@Mixin(targets = "mezz.jei.common.recipes.BrewingExtensionHelper", remap = false)
public abstract class BrewingExtensionCacheMixin {

    @Shadow @Final @Mutable private Map<Object, Object> resolvedExtensions;

    @Shadow @Final @Mutable private Set<Object> unresolvedRecipeClasses;

    @Unique private volatile boolean jeioptimizations$guarded;

    /**
     * Swap both memo containers for synchronized wrappers on first use, once per instance.
     */
    @Inject(method = "getRecipeExtension", at = @At("HEAD"))
    private void jeioptimizations$guard(CallbackInfoReturnable<?> cir) {
        if (jeioptimizations$guarded) {
            return;
        }
        synchronized (this) {
            if (!jeioptimizations$guarded) {
                resolvedExtensions = Collections.synchronizedMap(resolvedExtensions);
                unresolvedRecipeClasses = Collections.synchronizedSet(unresolvedRecipeClasses);
                jeioptimizations$guarded = true;
            }
        }
    }
}

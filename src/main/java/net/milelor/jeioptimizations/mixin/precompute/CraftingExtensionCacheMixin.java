package net.milelor.jeioptimizations.mixin.precompute;

import java.util.Collections;
import java.util.Map;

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
 * JEI's {@code CraftingExtensionHelper} memoizes extensions into {@code cache}. The map is
 * wrapped in a synchronized map so the helper can be used from more than one thread.
 */
@Pseudo
@Mixin(targets = "mezz.jei.library.recipes.CraftingExtensionHelper", remap = false)
public abstract class CraftingExtensionCacheMixin {

    @Shadow @Final @Mutable private Map<Object, Object> cache;

    @Unique private volatile boolean jeioptimizations$guarded;

    /** Swap the plain memo map for a synchronized wrapper on first use. */
    @Inject(method = "getOptionalRecipeExtension", at = @At("HEAD"))
    private void jeioptimizations$guard(CallbackInfoReturnable<?> cir) {
        if (jeioptimizations$guarded) {
            return;
        }
        synchronized (this) {
            if (!jeioptimizations$guarded) {
                cache = Collections.synchronizedMap(cache);
                jeioptimizations$guarded = true;
            }
        }
    }
}

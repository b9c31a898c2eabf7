/*
 * Intercepts PrefixInfo.getStrings before its body runs, asking SearchBuild for strings keyed by
 * this PrefixInfo and the element.
 */
package net.milelor.jeioptimizations.mixin.search;

import java.util.Collection;

import mezz.jei.common.search.PrefixInfo;

import net.milelor.jeioptimizations.jei.SearchBuild;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Returns the search strings served by {@link SearchBuild} when it has them for an element.
 */
@Mixin(value = PrefixInfo.class, remap = false)
public abstract class PrefixInfoMixin {

    @Inject(method = "getStrings", at = @At("HEAD"), cancellable = true)
    private void jeioptimizations$served(Object element, CallbackInfoReturnable<Collection<String>> cir) {
        // Null means SearchBuild has nothing for this element, so the original body computes the
        // strings as usual; a non-null collection is returned and the body is skipped.
        Collection<String> strings = SearchBuild.servedStrings(this, element);
        if (strings != null) cir.setReturnValue(strings);
    }
}

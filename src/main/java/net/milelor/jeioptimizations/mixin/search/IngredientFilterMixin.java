package net.milelor.jeioptimizations.mixin.search;

import mezz.jei.gui.ingredients.IListElementInfo;
import mezz.jei.gui.ingredients.IngredientFilter;
import mezz.jei.gui.search.IElementSearch;

import net.milelor.jeioptimizations.jei.SearchBuild;
import net.milelor.jeioptimizations.jei.SearchTarget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes {@code IngredientFilter} a {@link SearchTarget}: reports its creation and added
 * ingredients to {@link SearchBuild} and lets the search object be read and swapped.
 */
@Mixin(value = IngredientFilter.class, remap = false)
public abstract class IngredientFilterMixin implements SearchTarget {

    @Shadow private IElementSearch elementSearch;

    @Shadow public abstract void invalidateCache();

    @Shadow private void notifyListenersOfChange() {}

    @Inject(method = "<init>", at = @At("RETURN"))
    private void jeioptimizations$created(CallbackInfo ci) {
        SearchBuild.filterCreated(this);
    }

    @Inject(method = "addIngredient", at = @At("HEAD"))
    private void jeioptimizations$added(IListElementInfo<?> info, CallbackInfo ci) {
        SearchBuild.added(this, info);
    }

    @Override
    public IElementSearch jeioptimizations$search() {
        return this.elementSearch;
    }

    @Override
    public void jeioptimizations$swap(IElementSearch search) {
        this.elementSearch = search;
        // answers computed against the retired engine must not be served back.
        invalidateCache();
        // let listeners refresh against the new search.
        notifyListenersOfChange();
    }
}

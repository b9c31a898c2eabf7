package net.milelor.jeioptimizations.mixin.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.gui.ingredients.IListElementInfo;
import mezz.jei.gui.ingredients.IngredientFilter;
import mezz.jei.gui.search.ElementPrefixParser;
import mezz.jei.gui.search.IElementSearch;

import net.milelor.jeioptimizations.jei.SearchBuild;
import net.milelor.jeioptimizations.jei.SearchTarget;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * For {@code IngredientFilter} constructors that build an {@code ElementSearch} directly: when
 * {@link SearchBuild} supplies a stand-in search, JEI's own {@code ElementSearch} is constructed
 * with no elements and the stand-in replaces it once the constructor returns.
 */
@Mixin(value = IngredientFilter.class, remap = false)
public abstract class IngredientFilterDirectMixin {

    @Shadow private IElementSearch elementSearch;
    @Shadow @Final private ElementPrefixParser elementPrefixParser;
    @Shadow @Final private IIngredientManager ingredientManager;

    @Unique private IElementSearch jeioptimizations$standIn;

    /** Builds the stand-in from a copy of the infos and, if there is one, hands JEI an empty collection. */
    @ModifyArg(method = "<init>",
            index = 1,
            at = @At(value = "INVOKE",
                    target = "Lmezz/jei/gui/search/ElementSearch;<init>(" +
                            "Lmezz/jei/gui/search/ElementPrefixParser;" +
                            "Ljava/util/Collection;" +
                            "Lmezz/jei/api/runtime/IIngredientManager;)V"))
    private Collection<IListElementInfo<?>> jeioptimizations$deferIndex(Collection<IListElementInfo<?>> ingredientInfos) {
        SearchBuild.filterConstructing();
        jeioptimizations$standIn = SearchBuild.standIn(false, this.elementPrefixParser,
                new ArrayList<>(ingredientInfos), this.ingredientManager);
        return jeioptimizations$standIn != null ? Collections.emptyList() : ingredientInfos;
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void jeioptimizations$useStandIn(CallbackInfo ci) {
        if (jeioptimizations$standIn == null) return;
        this.elementSearch = jeioptimizations$standIn;
        jeioptimizations$standIn = null;
        SearchBuild.filterCreated((SearchTarget) this);
    }
}

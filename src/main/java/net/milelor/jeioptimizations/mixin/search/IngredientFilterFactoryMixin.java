/*
 * Hooks two points in IngredientFilter: the constructor's call to createElementSearch, and the
 * head of createElementSearch itself. The constructor hook fires just before that call, so
 * SearchBuild learns a filter is being built before it is asked for a search. The head hook asks
 * SearchBuild for a replacement search, built from the same arguments plus a low-memory flag
 * derived from the client config. When one comes back, JEI's own construction is skipped.
 */
package net.milelor.jeioptimizations.mixin.search;

import java.util.List;

import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.config.IClientConfig;
import mezz.jei.gui.ingredients.IListElementInfo;
import mezz.jei.gui.ingredients.IngredientFilter;
import mezz.jei.gui.search.ElementPrefixParser;
import mezz.jei.gui.search.IElementSearch;

import net.milelor.jeioptimizations.jei.SearchBuild;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For {@code IngredientFilter} versions that build their search through
 * {@code createElementSearch}: signals construction to {@link SearchBuild} and returns its
 * stand-in search when it supplies one.
 */
@Mixin(value = IngredientFilter.class, remap = false)
public abstract class IngredientFilterFactoryMixin {

    /**
     * Argument 0 passes through unchanged; this hook exists only for its timing, calling
     * SearchBuild.filterConstructing right before the search is created.
     */
    @ModifyArg(method = "<init>",
            index = 0,
            at = @At(value = "INVOKE",
                    target = "Lmezz/jei/gui/ingredients/IngredientFilter;" +
                            "createElementSearch(Lmezz/jei/common/config/IClientConfig;" +
                            "Lmezz/jei/gui/search/ElementPrefixParser;" +
                            "Ljava/util/List;" +
                            "Lmezz/jei/api/runtime/IIngredientManager;)Lmezz/jei/gui/search/IElementSearch;"))
    private static IClientConfig jeioptimizations$constructing(IClientConfig clientConfig) {
        SearchBuild.filterConstructing();
        return clientConfig;
    }

    /** Replaces JEI's search with the stand-in when {@link SearchBuild} provides one. */
    @Inject(method = "createElementSearch", at = @At("HEAD"), cancellable = true)
    private static void jeioptimizations$standIn(IClientConfig config,
                                                 ElementPrefixParser parser,
                                                 List<IListElementInfo<?>> elementInfos,
                                                 IIngredientManager ingredients,
                                                 CallbackInfoReturnable<IElementSearch> cir) {
        // A null result leaves cir untouched, so JEI's original body runs and builds its own
        // search.
        IElementSearch standIn = SearchBuild.standIn(SearchBuild.lowMemory(config), parser, elementInfos, ingredients);
        if (standIn != null) cir.setReturnValue(standIn);
    }
}

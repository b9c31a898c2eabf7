// Stand-in for JEI's IElementSearch: the item list's search index.
package mezz.jei.gui.search;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.search.PrefixInfo;
import mezz.jei.gui.ingredients.IListElement;
import mezz.jei.gui.ingredients.IListElementInfo;

public interface IElementSearch {
    void add(IListElementInfo<?> info, IIngredientManager ingredientManager);

    /** The strings of {@code prefixes} changed for {@code elements}: the index is made anew from {@code infos}. */
    void update(Collection<IListElement<?>> elements, Set<PrefixInfo<IListElementInfo<?>, IListElement<?>>> prefixes,
            Collection<IListElementInfo<?>> infos);

    /** The visible elements the token finds. */
    Set<IListElement<?>> getSearchResults(ElementPrefixParser.TokenInfo tokenInfo);

    List<IListElement<?>> getAllIngredients();

    <T> Optional<IListElement<T>> findElement(ITypedIngredient<T> typedIngredient, IIngredientHelper<T> ingredientHelper);

    void logStatistics();
}

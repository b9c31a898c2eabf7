// Stand-in for JEI's IngredientFilter: the item list, filtered by the search text through the search index, and
// kept up to date with the ingredients added or removed at runtime.
package mezz.jei.gui.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.gui.search.ElementPrefixParser;
import mezz.jei.gui.search.ElementSearch;
import mezz.jei.gui.search.IElementSearch;

public class IngredientFilter implements IIngredientFilter, IIngredientManager.IIngredientListener {
    private IElementSearch elementSearch;
    private final ElementPrefixParser elementPrefixParser;
    private final IIngredientManager ingredientManager;
    private String filterText = "";
    private List<IListElement<?>> filtered;

    public IngredientFilter(IIngredientManager ingredientManager, List<IListElementInfo<?>> ingredientList) {
        this.ingredientManager = ingredientManager;
        this.elementPrefixParser = new ElementPrefixParser();
        this.elementSearch = new ElementSearch(this.elementPrefixParser, ingredientList, ingredientManager);
        ingredientManager.registerIngredientListener(this);
    }

    public void addIngredient(IListElementInfo<?> info) {
        elementSearch.add(info, ingredientManager);
    }

    @Override
    public <V> void onIngredientsAdded(IIngredientHelper<V> helper, Collection<ITypedIngredient<V>> ingredients) {
        for (ITypedIngredient<V> typed : ingredients) addIngredient(ListElementInfo.create(typed, ingredientManager));
        invalidateCache();
        notifyListenersOfChange();
    }

    @Override
    public <V> void onIngredientsRemoved(IIngredientHelper<V> helper, Collection<ITypedIngredient<V>> ingredients) {
        for (ITypedIngredient<V> typed : ingredients) {
            Optional<IListElement<V>> element = elementSearch.findElement(typed, helper);
            element.ifPresent(e -> e.setVisible(false));
        }
        invalidateCache();
        notifyListenersOfChange();
    }

    public void invalidateCache() {
        filtered = null;
    }

    /** Tells the item list's views that what it shows changed (none in the stand-in). */
    private void notifyListenersOfChange() {
    }

    @Override
    public void setFilterText(String filterText) {
        this.filterText = filterText.toLowerCase(Locale.ROOT);
        invalidateCache();
        notifyListenersOfChange();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> getFilteredIngredients(IIngredientType<T> ingredientType) {
        List<T> out = new ArrayList<>();
        for (IListElement<?> element : getElements()) {
            if (element.getTypedIngredient().getType() == ingredientType) out.add((T) element.getTypedIngredient().getIngredient());
        }
        return out;
    }

    /** The visible elements every token finds, in list order. */
    private List<IListElement<?>> getElements() {
        if (filtered != null) return filtered;
        Set<IListElement<?>> found = null;
        // Tokens are split only on spaces, and all of them must match, whereas JEI's search also
        // takes "|" alternatives and quoted phrases.
        for (String token : filterText.trim().split(" +")) {
            Optional<ElementPrefixParser.TokenInfo> info = elementPrefixParser.parseToken(token);
            if (info.isEmpty()) continue;
            Set<IListElement<?>> results = elementSearch.getSearchResults(info.get());
            if (found == null) {
                found = Collections.newSetFromMap(new IdentityHashMap<>());
                found.addAll(results);
            } else {
                found.retainAll(results);
            }
        }
        List<IListElement<?>> out = new ArrayList<>();
        for (IListElement<?> element : elementSearch.getAllIngredients()) {
            if (element.isVisible() && (found == null || found.contains(element))) out.add(element);
        }
        filtered = out;
        return out;
    }
}

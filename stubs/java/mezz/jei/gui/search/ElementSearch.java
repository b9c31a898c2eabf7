// Stand-in for JEI's ElementSearch: an index, per searchable prefix, from each string to the elements that have it
// (looked up by substring across the strings), and the elements by uid.
package mezz.jei.gui.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.search.PrefixInfo;
import mezz.jei.common.search.PrefixInfo.SearchMode;
import mezz.jei.gui.ingredients.IListElement;
import mezz.jei.gui.ingredients.IListElementInfo;
import net.minecraft.client.Minecraft;

public class ElementSearch implements IElementSearch {
    private static final Logger LOGGER = LoggerFactory.getLogger("JEI");

    private final ElementPrefixParser elementPrefixParser;
    private final IIngredientManager ingredientManager;
    private final Map<PrefixInfo<IListElementInfo<?>, IListElement<?>>, Map<String, List<IListElement<?>>>> indexes =
            new LinkedHashMap<>();
    private final Map<Object, IListElement<?>> byUid = new HashMap<>();
    private final List<IListElement<?>> all = new ArrayList<>();

    public ElementSearch(ElementPrefixParser elementPrefixParser, Collection<IListElementInfo<?>> infos,
            IIngredientManager ingredientManager) {
        // A fault switch for trying what the mod does when the index cannot be built off the client thread.
        if (Boolean.getBoolean("jei.indexOnClientOnly") && !Minecraft.getInstance().isSameThread()) {
            throw new IllegalStateException("the search index can only be built on the client thread");
        }
        this.elementPrefixParser = elementPrefixParser;
        this.ingredientManager = ingredientManager;
        List<PrefixInfo<IListElementInfo<?>, IListElement<?>>> prefixes = new ArrayList<>(elementPrefixParser.allPrefixInfos());
        prefixes.add(elementPrefixParser.getNoPrefix());
        for (PrefixInfo<IListElementInfo<?>, IListElement<?>> prefix : prefixes) {
            if (prefix.getMode() != SearchMode.DISABLED) indexes.put(prefix, new HashMap<>());
        }
        for (IListElementInfo<?> info : infos) add(info, ingredientManager);
    }

    @Override
    public void add(IListElementInfo<?> info, IIngredientManager ingredientManager) {
        IListElement<?> element = info.getElement();
        all.add(element);
        byUid.put(getUid(info.getTypedIngredient(), ingredientManager), element);
        for (var index : indexes.entrySet()) {
            for (String s : index.getKey().getStrings(info)) index.getValue().computeIfAbsent(s, k -> new ArrayList<>(1)).add(element);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object getUid(ITypedIngredient<?> typedIngredient, IIngredientManager ingredientManager) {
        IIngredientHelper helper = ingredientManager.getIngredientHelper(typedIngredient.getType());
        return helper.getUid((ITypedIngredient) typedIngredient, UidContext.Ingredient);
    }

    @Override
    public void update(Collection<IListElement<?>> elements, Set<PrefixInfo<IListElementInfo<?>, IListElement<?>>> prefixes,
            Collection<IListElementInfo<?>> infos) {
        List<IListElementInfo<?>> copy = new ArrayList<>(infos);
        all.clear();
        byUid.clear();
        indexes.values().forEach(Map::clear);
        for (IListElementInfo<?> info : copy) add(info, ingredientManager);
    }

    @Override
    public Set<IListElement<?>> getSearchResults(ElementPrefixParser.TokenInfo tokenInfo) {
        String token = tokenInfo.token();
        PrefixInfo<IListElementInfo<?>, IListElement<?>> prefix = tokenInfo.prefixInfo();
        List<Map<String, List<IListElement<?>>>> searched = new ArrayList<>();
        if (prefix != elementPrefixParser.getNoPrefix() && prefix.getMode() != SearchMode.DISABLED) {
            searched.add(indexes.get(prefix));
        } else {
            for (var index : indexes.entrySet()) {
                if (index.getKey().getMode() == SearchMode.ENABLED) searched.add(index.getValue());
            }
        }
        Set<IListElement<?>> results = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Map<String, List<IListElement<?>>> index : searched) {
            for (var entry : index.entrySet()) {
                // Each indexed string is scanned here for the token as a substring, giving the
                // same kind of matches JEI finds through its suffix-tree index but by a linear
                // pass over every string.
                if (!entry.getKey().contains(token)) continue;
                for (IListElement<?> element : entry.getValue()) {
                    if (element.isVisible()) results.add(element);
                }
            }
        }
        return results;
    }

    @Override
    public List<IListElement<?>> getAllIngredients() {
        return Collections.unmodifiableList(all);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<IListElement<T>> findElement(ITypedIngredient<T> typedIngredient, IIngredientHelper<T> ingredientHelper) {
        IListElement<?> element = byUid.get(ingredientHelper.getUid(typedIngredient, UidContext.Ingredient));
        return element != null && element.getTypedIngredient().getType() == typedIngredient.getType()
                ? Optional.of((IListElement<T>) element) : Optional.empty();
    }

    @Override
    public void logStatistics() {
        LOGGER.info("ElementSearch: {} elements, {} prefixes indexed", all.size(), indexes.size());
    }
}

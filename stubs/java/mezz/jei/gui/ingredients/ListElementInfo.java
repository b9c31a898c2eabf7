// Stand-in for JEI's ListElementInfo and ListElement: an item list entry and its search strings, lower case.
package mezz.jei.gui.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import net.minecraft.resources.Identifier;

public final class ListElementInfo<V> implements IListElementInfo<V> {
    private final IListElement<V> element;
    private final List<String> names;
    private final List<String> modNames;
    private final List<String> tooltip;
    private final List<String> resourceLocations;

    private ListElementInfo(ITypedIngredient<V> typed, IIngredientHelper<V> helper) {
        V ingredient = typed.getIngredient();
        Identifier id = helper.getResourceLocation(ingredient);
        String name = DisplayNameUtil.getLowercaseDisplayNameForSearch(ingredient, helper);
        // Mod names come from the id's namespace, with the samplepack namespace given a fixed
        // display name as well; JEI instead looks up the mod's display name for the namespace.
        String modName = id.getNamespace().equals("samplepack") ? "sample pack" : id.getNamespace();
        element = new ListElement<>(typed);
        names = List.of(name);
        modNames = modName.equals(id.getNamespace()) ? List.of(modName) : List.of(modName, id.getNamespace());
        // The tooltip strings are made up here from the name, the id path with underscores as
        // spaces and, for samplepack, one fixed line; JEI collects them from the ingredient's
        // rendered tooltip.
        List<String> lines = new ArrayList<>(List.of(name, id.getPath().replace('_', ' ')));
        if (id.getNamespace().equals("samplepack")) lines.add("crafting material");
        tooltip = List.copyOf(lines);
        resourceLocations = List.of(id.toString().toLowerCase(Locale.ROOT));
    }

    public static <V> IListElementInfo<V> create(ITypedIngredient<V> typed, IIngredientManager ingredientManager) {
        return new ListElementInfo<>(typed, ingredientManager.getIngredientHelper(typed.getType()));
    }

    /** Every ingredient the manager lists, in its order. */
    public static List<IListElementInfo<?>> createAll(IIngredientManager ingredientManager) {
        List<IListElementInfo<?>> infos = new ArrayList<>();
        for (IIngredientType<?> type : ingredientManager.getRegisteredIngredientTypes()) addAll(type, ingredientManager, infos);
        return infos;
    }

    private static <V> void addAll(IIngredientType<V> type, IIngredientManager manager, List<IListElementInfo<?>> infos) {
        for (ITypedIngredient<V> typed : manager.getAllTypedIngredients(type)) infos.add(create(typed, manager));
    }

    @Override
    public IListElement<V> getElement() {
        return element;
    }

    @Override
    public ITypedIngredient<V> getTypedIngredient() {
        return element.getTypedIngredient();
    }

    @Override
    public Collection<String> getNames() {
        return names;
    }

    @Override
    public Collection<String> getModNames() {
        return modNames;
    }

    @Override
    public Collection<String> getTooltipStrings() {
        return tooltip;
    }

    @Override
    public Collection<String> getResourceLocations() {
        return resourceLocations;
    }

    @Override
    public String toString() {
        return names.get(0);
    }

    private static final class ListElement<V> implements IListElement<V> {
        private final ITypedIngredient<V> typed;
        private volatile boolean visible = true;

        ListElement(ITypedIngredient<V> typed) {
            this.typed = typed;
        }

        @Override
        public ITypedIngredient<V> getTypedIngredient() {
            return typed;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }
}

// Stand-in for JEI's RecipeCategorySortingConfig: asks the sorting config which categories show and in what order,
// handing it a fresh list of the category ids on each call.
package mezz.jei.library.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import mezz.jei.api.recipe.category.IRecipeCategory;
import net.mezzdev.config.api.sorting.ISortingConfig;
import net.minecraft.resources.Identifier;

public class RecipeCategorySortingConfig {
    private final ISortingConfig<Identifier> sortingConfig;

    public RecipeCategorySortingConfig(ISortingConfig<Identifier> sortingConfig) {
        this.sortingConfig = sortingConfig;
    }

    public ISortingConfig<Identifier> getSortingConfig() {
        return sortingConfig;
    }

    public boolean isRecipeCategoryVisible(IRecipeCategory<?> category, Collection<IRecipeCategory<?>> allCategories) {
        return sortingConfig.isVisible(ids(allCategories), category.getRecipeType().getUid());
    }

    public Comparator<IRecipeCategory<?>> getComparator(Collection<IRecipeCategory<?>> allCategories) {
        Comparator<Identifier> byId = sortingConfig.getComparator(ids(allCategories));
        return Comparator.comparing(category -> category.getRecipeType().getUid(), byId);
    }

    private static List<Identifier> ids(Collection<IRecipeCategory<?>> categories) {
        List<Identifier> ids = new ArrayList<>();
        for (IRecipeCategory<?> category : categories) ids.add(category.getRecipeType().getUid());
        return ids;
    }
}

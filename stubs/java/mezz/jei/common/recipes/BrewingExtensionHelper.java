// Stand-in for JEI's BrewingExtensionHelper: works out, and memoizes per recipe class, how a brewing recipe is read.
package mezz.jei.common.recipes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BrewingExtensionHelper {
    private final Map<Object, Object> resolvedExtensions = new HashMap<>();
    private final Set<Object> unresolvedRecipeClasses = new HashSet<>();

    /** The extension for the recipe's class (records are read by their components), or null when none fits. */
    public Object getRecipeExtension(Object recipe) {
        Class<?> recipeClass = recipe.getClass();
        Object extension = resolvedExtensions.get(recipeClass);
        if (extension != null || unresolvedRecipeClasses.contains(recipeClass)) {
            return extension;
        }
        if (recipeClass.isRecord()) {
            extension = "brewing by " + recipeClass.getRecordComponents().length + " components";
            resolvedExtensions.put(recipeClass, extension);
        } else {
            unresolvedRecipeClasses.add(recipeClass);
        }
        return extension;
    }
}

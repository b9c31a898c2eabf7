// Stand-in for JEI's CraftingExtensionHelper: how a crafting recipe's class is laid out, memoized per class.
package mezz.jei.library.recipes;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CraftingExtensionHelper {
    private final Map<Object, Object> cache = new HashMap<>();

    public Optional<Object> getOptionalRecipeExtension(Object recipe) {
        return Optional.ofNullable(cache.computeIfAbsent(recipe.getClass(),
                c -> ((Class<?>) c).isRecord() ? "grid layout of " + ((Class<?>) c).getSimpleName() : null));
    }
}

// Stand-in for JEI's IRecipeType: a recipe type's id.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    Identifier getUid();

    static <T> IRecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        Identifier uid = Identifier.fromNamespaceAndPath(namespace, path);
        // This stub ignores recipeClass, whereas JEI's recipe type keeps it and returns it from
        // getRecipeClass.
        return new IRecipeType<>() {
            @Override
            public Identifier getUid() {
                return uid;
            }

            @Override
            public String toString() {
                return uid.toString();
            }
        };
    }
}

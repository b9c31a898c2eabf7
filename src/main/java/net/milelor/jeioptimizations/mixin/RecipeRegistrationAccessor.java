/*
 * Exposes the private recipeManager and ingredientManager fields of RecipeRegistration through
 * Mixin-generated getters, so other code can reach them by casting a registration to this
 * interface.
 */
package net.milelor.jeioptimizations.mixin;

import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.load.registration.RecipeRegistration;
import mezz.jei.library.recipes.RecipeManagerInternal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RecipeRegistration.class, remap = false)
public interface RecipeRegistrationAccessor {

    @Accessor("recipeManager")
    RecipeManagerInternal jeioptimizations$recipeManager();

    @Accessor("ingredientManager")
    IIngredientManager jeioptimizations$ingredientManager();
}

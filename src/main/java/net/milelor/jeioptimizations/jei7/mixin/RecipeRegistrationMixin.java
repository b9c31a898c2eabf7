/*
 * Passes what each RecipeRegistration is built with (its category map, JEI helpers, ingredient
 * manager and vanilla recipe factory) to Load once the constructor has returned.
 */
package net.milelor.jeioptimizations.jei7.mixin;

import com.google.common.collect.ImmutableMap;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.load.registration.RecipeRegistration;

import net.milelor.jeioptimizations.jei7.Load;
import net.minecraft.util.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RecipeRegistration.class, remap = false)
public abstract class RecipeRegistrationMixin {

	/**
	 * The handler's parameters copy the constructor's own, in the same order, with CallbackInfo
	 * appended last, which is how Mixin delivers a constructor's arguments to an inject at RETURN.
	 */
	@Inject(method = "<init>", at = @At("RETURN"))
	private void jeioptimizations$created(
		ImmutableMap<ResourceLocation, IRecipeCategory<?>> recipeCategories,
		IJeiHelpers jeiHelpers,
		IIngredientManager ingredientManager,
		IVanillaRecipeFactory vanillaRecipeFactory,
		CallbackInfo ci
	) {
		Load.registrationCreated(recipeCategories, jeiHelpers, ingredientManager, vanillaRecipeFactory);
	}

}

/*
 * Hooks JEI's recipe manager in two places: it hands each new manager to Load once construction
 * finishes, and it makes addRecipe skip unhiding a recipe while Load.inserting is set.
 */
package net.milelor.jeioptimizations.jei7.mixin;

import mezz.jei.recipes.RecipeManagerInternal;

import net.milelor.jeioptimizations.jei7.Load;
import net.minecraft.util.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RecipeManagerInternal.class, remap = false)
public abstract class RecipeManagerInternalMixin {

	@Inject(method = "<init>", at = @At("RETURN"))
	private void jeioptimizations$created(CallbackInfo ci) {
		// The double cast is needed because the mixin class is not a RecipeManagerInternal at
		// compile time, though at runtime this is the manager just built.
		Load.recipeManagerCreated((RecipeManagerInternal) (Object) this);
	}

	@Redirect(method = "addRecipe(Ljava/lang/Object;Lmezz/jei/recipes/RecipeCategoryData;)V", at = @At(value = "INVOKE", target = "Lmezz/jei/recipes/RecipeManagerInternal;unhideRecipe(Ljava/lang/Object;Lnet/minecraft/util/ResourceLocation;)V"))
	private void jeioptimizations$unhide(RecipeManagerInternal copied, Object recipe, ResourceLocation location) {
		// The unhide call inside addRecipe is dropped only while the flag is true; otherwise it
		// runs unchanged on the same manager.
		if (!Load.inserting) {
			copied.unhideRecipe(recipe, location);
		}
	}


}

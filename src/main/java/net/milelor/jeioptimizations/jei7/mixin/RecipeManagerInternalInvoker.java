/*
 * Exposes JEI's addRecipeTyped so that code holding a RecipeManagerInternal can cast it to this
 * interface and call it; the target name is used as written, without remapping.
 */
package net.milelor.jeioptimizations.jei7.mixin;

import mezz.jei.recipes.RecipeManagerInternal;

import net.minecraft.util.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = RecipeManagerInternal.class, remap = false)
public interface RecipeManagerInternalInvoker {

	@Invoker("addRecipeTyped")
	void jeioptimizations$addRecipe(Object recipeHolder, ResourceLocation categoryUid);

}

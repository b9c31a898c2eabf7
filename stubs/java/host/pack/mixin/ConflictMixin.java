// Part of the sample pack (not of the mod): another mod's redirects of calls this mod redirects too, which
// leave this mod's redirects without a target.
package host.pack.mixin;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.Internal;
import mezz.jei.library.startup.JeiStarter;
import mezz.jei.library.util.IngredientSupplierHelper;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = {JeiStarter.class, IngredientSupplierHelper.class}, remap = false)
public abstract class ConflictMixin {
    @Redirect(method = "start", require = 0, at = @At(value = "INVOKE",
            target = "Lmezz/jei/common/Internal;setRuntime(Lmezz/jei/api/runtime/IJeiRuntime;)V"))
    private static void samplepack$setRuntime(IJeiRuntime runtime) {
        Internal.setRuntime(runtime);
    }

    @Redirect(method = "getIngredientSupplier*", require = 0, at = @At(value = "INVOKE",
            target = "Lmezz/jei/api/recipe/category/IRecipeCategory;setRecipe(Lmezz/jei/api/gui/builder/IRecipeLayoutBuilder;Ljava/lang/Object;Lmezz/jei/api/recipe/IFocusGroup;)V"))
    private static <T> void samplepack$setRecipe(IRecipeCategory<T> category, IRecipeLayoutBuilder builder, T recipe,
            IFocusGroup focuses) {
        category.setRecipe(builder, recipe, focuses);
    }
}

// Part of the sample pack (not of the mod): another mod's mixin into a JEI method this mod hooks too.
package host.pack.mixin;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.library.ingredients.IngredientManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = IngredientManager.class, remap = false)
public abstract class OverlapMixin {
    private static int samplepack$reads;

    @Inject(method = "getAllIngredients", at = @At("HEAD"))
    private <V> void samplepack$count(IIngredientType<V> type, CallbackInfoReturnable<Collection<V>> cir) {
        samplepack$reads++;
    }
}

/*
 * Intercepts four IngredientManager methods at their start: two read the full ingredient lists,
 * and two change them at runtime. Each hook asks IngredientView first and lets the original method
 * run only when the view declines. For reads the view declines by returning null, and for writes
 * by returning false.
 */
package net.milelor.jeioptimizations.mixin.ingredients;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.library.ingredients.IngredientManager;

import net.milelor.jeioptimizations.jei.IngredientView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Serves ingredient lists from IngredientView when it has them, and lets it record runtime additions and removals.
 */
@Mixin(value = IngredientManager.class, remap = false)
public abstract class IngredientManagerMixin {

    @Inject(method = "getAllIngredients", at = @At("HEAD"), cancellable = true)
    private <V> void jeioptimizations$all(IIngredientType<V> type, CallbackInfoReturnable<Collection<V>> cir) {
        // Null means the view has nothing for this type, so the manager computes the list itself;
        // any non-null value, even an empty collection, replaces the original result.
        Collection<V> seen = IngredientView.all(type);
        if (seen != null) {
            cir.setReturnValue(seen);
        }
    }

    @Inject(method = "getAllTypedIngredients", at = @At("HEAD"), cancellable = true)
    private <V> void jeioptimizations$allTyped(IIngredientType<V> type, CallbackInfoReturnable<Collection<ITypedIngredient<V>>> cir) {
        // Same rule as for the plain list, applied to the typed wrappers of each ingredient.
        Collection<ITypedIngredient<V>> seen = IngredientView.allTyped(type);
        if (seen != null) {
            cir.setReturnValue(seen);
        }
    }

    @Inject(method = "addIngredientsAtRuntime", at = @At("HEAD"), cancellable = true)
    private <V> void jeioptimizations$add(IIngredientType<V> type, Collection<V> ingredients, CallbackInfo ci) {
        // The first argument is true for additions and false for removals; when record returns
        // true, the manager's own update is skipped.
        if (IngredientView.record(true, type, ingredients)) {
            ci.cancel();
        }
    }

    @Inject(method = "removeIngredientsAtRuntime", at = @At("HEAD"), cancellable = true)
    private <V> void jeioptimizations$remove(IIngredientType<V> type, Collection<V> ingredients, CallbackInfo ci) {
        // Uses the same flag as additions, with false marking a removal.
        if (IngredientView.record(false, type, ingredients)) {
            ci.cancel();
        }
    }
}

/*
 * Puts a hook at the start of the static getMatches method of DisplayIngredientAcceptor and passes
 * all of its arguments to SlotIds.matches. The target is named by string and marked @Pseudo, so
 * the mixin is accepted even when the class is not visible at build time.
 */
package net.milelor.jeioptimizations.mixin.lookups;

import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.List;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.runtime.IIngredientManager;

import net.milelor.jeioptimizations.jei.SlotIds;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Answers slot match queries from SlotIds when it has a result.
 */
@Pseudo
@Mixin(targets = "mezz.jei.library.ingredients.DisplayIngredientAcceptor", remap = false)
public abstract class DisplayIngredientAcceptorMixin {

    /**
     * The full descriptor selects only the overload taking a list, focus, UidContext, IntSet and
     * ingredient manager, and returning boolean.
     */
    @Inject(method = {
        "getMatches(Ljava/util/List;Lmezz/jei/api/recipe/IFocus;Lmezz/jei/api/ingredients/subtypes/UidContext;"
            + "Lit/unimi/dsi/fastutil/ints/IntSet;Lmezz/jei/api/runtime/IIngredientManager;)Z"
    }, at = @At("HEAD"), cancellable = true)
    private static <T> void jeioptimizations$keptIds(
        List<? extends ITypedIngredient<?>> ingredients,
        IFocus<T> focus,
        UidContext context,
        IntSet results,
        IIngredientManager manager,
        CallbackInfoReturnable<Boolean> cir) {

        // The boxed Boolean gives three outcomes: null lets the original getMatches run, while
        // true or false becomes its return value directly.
        Boolean found = SlotIds.matches(ingredients, focus, context, results, manager);
        if (found != null) {
            cir.setReturnValue(found);
        }
    }
}

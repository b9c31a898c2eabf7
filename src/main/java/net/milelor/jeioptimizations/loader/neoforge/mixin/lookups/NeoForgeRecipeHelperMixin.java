package net.milelor.jeioptimizations.loader.neoforge.mixin.lookups;

import net.milelor.jeioptimizations.jei.FireworkDyes;
import net.minecraft.world.item.crafting.Ingredient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pseudo-mixin against {@code mezz.jei.neoforge.platform.RecipeHelper}.
 *
 * <p>Keeps the {@link Ingredient} returned by {@code getFireworkDyes} and,
 * while {@link FireworkDyes#on()} holds, hands the kept one back instead of
 * computing it again.
 */
@Pseudo
@Mixin(targets = "mezz.jei.neoforge.platform.RecipeHelper", remap = false)
public abstract class NeoForgeRecipeHelperMixin {

    @Inject(method = "getFireworkDyes", at = @At("HEAD"), cancellable = true)
    private static void jeioptimizations$keptDyes(CallbackInfoReturnable<Ingredient> cir) {
        Object kept = FireworkDyes.kept;
        if (kept != null && FireworkDyes.on()) cir.setReturnValue((Ingredient) kept);
    }

    @Inject(method = "getFireworkDyes", at = @At("RETURN"))
    private static void jeioptimizations$keepDyes(CallbackInfoReturnable<Ingredient> cir) {
        if (FireworkDyes.on()) FireworkDyes.kept = cir.getReturnValue();
    }
}

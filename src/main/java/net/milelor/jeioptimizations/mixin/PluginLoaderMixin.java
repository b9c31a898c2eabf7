/*
 * Swaps the consumer that createRecipeManager hands to PluginCaller.callOnPlugins for recipe
 * registration with the one RecipeDeferral.wrap returns, leaving the title and the plugin list as
 * they were.
 */
package net.milelor.jeioptimizations.mixin;

import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;
import mezz.jei.library.load.PluginLoader;

import net.milelor.jeioptimizations.jei.RecipeDeferral;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Slice;

/**
 * Passes each plugin's recipe registration turn through {@link RecipeDeferral#wrap}.
 */
@Mixin(value = PluginLoader.class, remap = false)
public abstract class PluginLoaderMixin {

    /**
     * Index 2 is the Consumer argument of callOnPlugins(String, List, Consumer), and the slice
     * with ordinal 0 picks the first such call after the "Registering recipes" string.
     */
    @ModifyArg(method = "createRecipeManager", index = 2,
            slice = @Slice(from = @At(value = "CONSTANT", args = "stringValue=Registering recipes")),
            at = @At(value = "INVOKE", ordinal = 0,
            target = "Lmezz/jei/library/load/PluginCaller;callOnPlugins(Ljava/lang/String;Ljava/util/List;Ljava/util/function/Consumer;)V"))
    private static Consumer<IModPlugin> jeioptimizations$defer(Consumer<IModPlugin> registerRecipes) {
        return RecipeDeferral.wrap(registerRecipes);
    }

}

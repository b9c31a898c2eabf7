/*
 * Hooks JEI's starter so that each start opens a Load and each stop closes it, and diverts the two
 * calls in start that publish the runtime. While Publication.holding() is true, the runtime and
 * the plugins' runtime callbacks go to Publication instead of to Internal and PluginCaller.
 * Otherwise the original calls run unchanged. Load.begin runs at the head of start, before any of
 * JEI's own work, and Load.startReturned runs where start returns.
 */
package net.milelor.jeioptimizations.mixin;

import java.util.List;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.Internal;
import mezz.jei.library.load.PluginCaller;
import mezz.jei.library.startup.JeiStarter;

import net.milelor.jeioptimizations.jei.Load;
import net.milelor.jeioptimizations.jei.Publication;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Starts and ends a load with JEI's start and stop, and holds the runtime back while
 * {@link Publication#holding()}.
 */
@Mixin(value = JeiStarter.class, remap = false)
public abstract class JeiStarterMixin {

    @Inject(method = "start", at = @At("HEAD"))
    private void jeioptimizations$begin(CallbackInfo ci) {
        Load.begin();
    }

    @Inject(method = "start", at = @At("RETURN"))
    private void jeioptimizations$returned(CallbackInfo ci) {
        Load.startReturned();
    }

    @Inject(method = "stop", at = @At("HEAD"))
    private void jeioptimizations$stopped(CallbackInfo ci) {
        Load.stopped();
    }

    /**
     * No ordinal or slice narrows this target, so every setRuntime call inside start passes
     * through here.
     */
    @Redirect(method = "start", at = @At(value = "INVOKE",
            target = "Lmezz/jei/common/Internal;setRuntime(Lmezz/jei/api/runtime/IJeiRuntime;)V"))
    private static void jeioptimizations$setRuntime(IJeiRuntime runtime) {
        if (Publication.holding()) Publication.holdRuntime(runtime);
        else Internal.setRuntime(runtime);
    }

    /**
     * The slice together with ordinal 0 picks only the first callOnPlugins after the "Sending
     * Runtime" string constant, so earlier plugin calls in start go straight to PluginCaller.
     */
    @Redirect(method = "start", slice = @Slice(from = @At(value = "CONSTANT", args = "stringValue=Sending Runtime")),
            at = @At(value = "INVOKE", ordinal = 0,
            target = "Lmezz/jei/library/load/PluginCaller;callOnPlugins(Ljava/lang/String;Ljava/util/List;Ljava/util/function/Consumer;)V"))
    private static void jeioptimizations$sendRuntime(String title, List<IModPlugin> plugins, Consumer<IModPlugin> send) {
        if (Publication.holding()) Publication.holdSendRuntime(plugins, send);
        else PluginCaller.callOnPlugins(title, plugins, send);
    }

}

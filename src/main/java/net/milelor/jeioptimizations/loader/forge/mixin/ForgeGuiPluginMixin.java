/*
 * Intercepts the call that JEI's Forge GUI plugin makes to EventRegistration.registerEvents during
 * registerRuntime. When Publication.holding() is true, the registration is wrapped and given to
 * Publication.holdGuiEvents, which decides when it runs; otherwise it runs at once with the same
 * arguments. remap is false because the target is JEI code, not Minecraft code.
 */
package net.milelor.jeioptimizations.loader.forge.mixin;

import mezz.jei.forge.events.RuntimeEventSubscriptions;
import mezz.jei.forge.plugins.forge.ForgeGuiPlugin;
import mezz.jei.forge.startup.EventRegistration;
import mezz.jei.gui.startup.JeiEventHandlers;

import net.milelor.jeioptimizations.jei.Publication;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ForgeGuiPlugin.class, remap = false)
public abstract class ForgeGuiPluginMixin {
    @Redirect(
            method = "registerRuntime",
            at = @At(
                    value = "INVOKE",
                    target = "Lmezz/jei/forge/startup/EventRegistration;registerEvents(Lmezz/jei/forge/events/RuntimeEventSubscriptions;Lmezz/jei/gui/startup/JeiEventHandlers;)V"
            )
    )
    private void jeioptimizations$registerEvents(RuntimeEventSubscriptions subscriptions, JeiEventHandlers handlers) {
        if (Publication.holding()) {
            // The lambda captures subscriptions and handlers, so a deferred run registers the same
            // objects.
            Publication.holdGuiEvents(() -> EventRegistration.registerEvents(subscriptions, handlers));
        } else {
            EventRegistration.registerEvents(subscriptions, handlers);
        }
    }
}

package net.milelor.jeioptimizations.client;

import net.milelor.jeioptimizations.jei.Load;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Shows in a corner of the screen while JEI is loading. A toast is a message in the game, not a
 * dialogue window: input is not blocked, and it hides itself once the load is through.
 */
public final class LoadingToast implements Toast {

    private static final Identifier BACKGROUND = Identifier.withDefaultNamespace("toast/tutorial");

    private final Component title = Component.translatable("jeioptimizations.toast.title");
    private final ItemStack icon = new ItemStack(Items.CRAFTING_TABLE);
    private Component message = Component.empty();
    private int shownPercent = -1;
    private boolean shownSearching;

    public static void show() {
        Minecraft.getInstance().gui.toastManager().addToast(new LoadingToast());
    }

    /**
     * Brings the message to where the load stands, rebuilding the text only when the percentage
     * or the phase changes; returns the percentage.
     */
    private int percent() {
        int percent = (int) (Load.progress() * 100);
        boolean searching = Load.searching();
        if (percent != shownPercent || searching != shownSearching) {
            shownPercent = percent;
            shownSearching = searching;
            message = Component.translatable(
                    searching ? "jeioptimizations.toast.search" : "jeioptimizations.toast.recipes", percent);
        }
        return percent;
    }

    @Override
    public Visibility getWantedVisibility() {
        return Load.loading() ? Visibility.SHOW : Visibility.HIDE;
    }

    @Override
    public void update(ToastManager toasts, long time) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font font, long time) {
        int percent = percent();
        g.blitSprite(RenderPipelines.GUI_TEXTURED, BACKGROUND, 0, 0, width(), height());
        g.item(icon, 8, 8);
        g.text(font, title, 30, 7, 0xFF500050, false);
        g.text(font, message, 30, 18, 0xFF000000, false);
        g.fill(3, 28, 157, 29, 0xFFFFFFFF);
        g.fill(3, 28, 3 + 154 * percent / 100, 29, 0xFF00AA00);
    }
}

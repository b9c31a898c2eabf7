/*
 * Draws a toast that reports the deferred recipe load as a percentage and a green strip, and
 * returns HIDE once Load no longer reports loading. show() hands a new instance to the client. The
 * render method polls Load.progress() on every call, rebuilds the message only when the whole
 * percentage changes, and then draws the title, icon, message and strip.
 */
package net.milelor.jeioptimizations.client16;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import net.milelor.jeioptimizations.jei7.Load;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.toasts.IToast;
import net.minecraft.client.gui.toasts.ToastGui;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;

/**
 * A toast showing how far the deferred recipe load has got; it hides once the load is done.
 */
public final class LoadingToast implements IToast {
    private final ITextComponent title = new TranslationTextComponent("jeioptimizations.toast.title");
    private final ItemStack icon = new ItemStack(Items.field_221734_cc);
    private ITextComponent message = StringTextComponent.field_240750_d_;
    /** The percentage on screen, so the text is rebuilt only when the number moves. */
    private int shownPercent = -1;

    public static void show() {
        Minecraft.func_71410_x().func_193033_an().func_192988_a(new LoadingToast());
    }

    @Override
    public Visibility func_230444_a_(MatrixStack pose, ToastGui toasts, long time) {
        // The cast truncates toward zero, so a progress of 0.999 shows 99.
        int percent = (int) (Load.progress() * 100.0F);
        if (percent != shownPercent) {
            // Because the field starts at -1, the first call always builds the message, as long as
            // the progress is not negative.
            shownPercent = percent;
            message = new TranslationTextComponent("jeioptimizations.toast.recipes", percent);
        }
        Minecraft mc = toasts.func_192989_b();
        mc.func_110434_K().func_110577_a(field_193654_a);
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
        toasts.func_238474_b_(pose, 0, 0, 0, 96, func_230445_a_(), func_238540_d_());
        mc.func_175599_af().func_239390_c_(icon, 8, 8);
        mc.field_71466_p.func_243248_b(pose, title, 30.0F, 7.0F, 0xFF500050);
        mc.field_71466_p.func_243248_b(pose, message, 30.0F, 18.0F, 0xFF000000);
        // Progress strip along the bottom of the toast.
        AbstractGui.func_238467_a_(pose, 3, 28, 157, 29, 0xFFFFFFFF);
        // The green fill is drawn over the white strip. Multiplying before dividing keeps integer
        // precision: 50 percent gives a right edge of 3 + 7700 / 100 = 80.
        AbstractGui.func_238467_a_(pose, 3, 28, 3 + 154 * percent / 100, 29, 0xFF00AA00);
        // Visibility follows Load.loading() alone, not the elapsed time.
        return Load.loading() ? Visibility.SHOW : Visibility.HIDE;
    }
}

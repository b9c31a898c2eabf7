// Stand-in for Minecraft's GuiGraphicsExtractor: draws one GUI frame into an image (fills, text, panels, items)
// so that the host can save it as PNG.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private static final java.awt.Font TEXT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);

    private final BufferedImage image;
    private final Graphics2D g;

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setFont(TEXT);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setColor(new Color(0xFF202020, true)); // the world behind the GUI
        g.fillRect(0, 0, width, height);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    /** Moves the origin of what is drawn next (a toast is drawn at 0,0 of its own). */
    public void translate(int x, int y) {
        g.translate(x, y);
    }

    /** A rectangle in one colour, blended by its alpha. */
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        g.setPaint(new Color(argb, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** A rectangle shading from the top colour to the bottom one. */
    public void fillGradient(int x0, int y0, int x1, int y1, int topArgb, int bottomArgb) {
        g.setPaint(new GradientPaint(0, y0, new Color(topArgb, true), 0, y1, new Color(bottomArgb, true)));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** Text from its top left corner; the shadow is the colour darkened, one pixel down and right. */
    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        String s = text.getString();
        int baseline = y + g.getFontMetrics().getAscent() - 1;
        if (shadow) {
            g.setPaint(new Color((argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2, true));
            g.drawString(s, x + 1, baseline + 1);
        }
        g.setPaint(new Color(argb, true));
        g.drawString(s, x, baseline);
    }

    /** Text centred on {@code cx}, with a shadow. */
    public void centeredText(Font font, Component text, int cx, int y, int argb) {
        text(font, text, cx - font.width(text.getString()) / 2, y, argb, true);
    }

    /** A sprite from the GUI atlas; drawn as a plain light panel with a border. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        fill(x, y, x + width, y + height, 0xFF555555);
        fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFFE0E0E0);
    }

    /** An item: a 16×16 square in a colour made from the item's id. */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int rgb = Color.HSBtoRGB((stack.getItem().getId().hashCode() & 0xFFFF) / 65536f, 0.55f, 0.85f);
        fill(x, y, x + 16, y + 16, 0xFF000000 | rgb);
        fill(x, y, x + 16, y + 1, 0x60FFFFFF);
    }

    /** Writes the frame as PNG. */
    public void save(Path file) throws IOException {
        Path dir = file.toAbsolutePath().getParent();
        if (dir != null) Files.createDirectories(dir);
        ImageIO.write(image, "png", file.toFile());
    }
}

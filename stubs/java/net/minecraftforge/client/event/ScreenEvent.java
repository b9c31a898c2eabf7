// Stand-in for Forge's ScreenEvent: key presses and mouse clicks on a screen (cancellable before the screen
// sees them) and the screen drawn.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public static class KeyPressed extends ScreenEvent {
        private final int keyCode;
        private final int scanCode;

        /**
         * Holds no modifier keys, which Forge's key events also report.
         */
        public KeyPressed(Screen screen, int keyCode, int scanCode) {
            super(screen);
            this.keyCode = keyCode;
            this.scanCode = scanCode;
        }

        public int getKeyCode() {
            return keyCode;
        }

        public int getScanCode() {
            return scanCode;
        }

        public static class Pre extends KeyPressed {
            public Pre(Screen screen, int keyCode, int scanCode) {
                super(screen, keyCode, scanCode);
            }

            @Override
            public boolean isCancelable() {
                return true;
            }
        }
    }

    public static class MouseButtonPressed extends ScreenEvent {
        /**
         * Carries only the screen, while Forge's mouse events also give the pointer position and
         * button.
         */
        public MouseButtonPressed(Screen screen) {
            super(screen);
        }

        public static class Pre extends MouseButtonPressed {
            public Pre(Screen screen) {
                super(screen);
            }

            @Override
            public boolean isCancelable() {
                return true;
            }
        }
    }

    public static class Render extends ScreenEvent {
        private final GuiGraphicsExtractor guiGraphics;

        /**
         * Carries no mouse position or partial tick, which Forge's render events have.
         */
        public Render(Screen screen, GuiGraphicsExtractor guiGraphics) {
            super(screen);
            this.guiGraphics = guiGraphics;
        }

        public GuiGraphicsExtractor getGuiGraphics() {
            return guiGraphics;
        }

        public static class Post extends Render {
            public Post(Screen screen, GuiGraphicsExtractor guiGraphics) {
                super(screen, guiGraphics);
            }
        }
    }
}

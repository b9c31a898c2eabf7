// Stand-in for Minecraft's InputConstants: keys by their GLFW key code.
package com.mojang.blaze3d.platform;

import net.minecraft.client.input.KeyEvent;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;

    private InputConstants() {
    }

    public static Key getKey(KeyEvent event) {
        return new Key(event.key());
    }

    /** A keyboard key. */
    public record Key(int getValue) {
    }
}

// Stand-in for Minecraft's KeyEvent: a key press as GLFW reports it.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}

// Stand-in for Minecraft's ContextMap: the context values recipes are shown with (none are used here).
package net.minecraft.util.context;

public final class ContextMap {
    public static final ContextMap EMPTY = new ContextMap();
}

// Stand-in for Minecraft's ClientLevel: the world the player is in; here its registries and features.
package net.minecraft.client.multiplayer;

import net.minecraft.world.flag.FeatureFlagSet;

public class ClientLevel {
    private final Object registries = new Object();

    /** The world's registries: a new object for every world joined, compared by identity. */
    public Object registryAccess() {
        return registries;
    }

    public FeatureFlagSet enabledFeatures() {
        return FeatureFlagSet.of("minecraft:vanilla");
    }
}

// Stand-in for Minecraft's FeatureFlagSet: the features a world has switched on, compared by value.
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
    public static FeatureFlagSet of(String... flags) {
        return new FeatureFlagSet(Set.of(flags));
    }
}

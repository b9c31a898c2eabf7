// Stand-in for Minecraft's LocalPlayer: the player, here only whether they are an operator.
package net.minecraft.client.player;

public class LocalPlayer {
    /** Whether the server made the player an operator; the host's `op on|off` sets it. */
    public boolean operator;

    public boolean canUseGameMasterBlocks() {
        return operator;
    }
}

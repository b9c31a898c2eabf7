// Stand-in for Forge's IModInfo: an installed mod's id and version.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    /** The version (Forge's is an ArtifactVersion); its toString is the version. */
    Object getVersion();
}

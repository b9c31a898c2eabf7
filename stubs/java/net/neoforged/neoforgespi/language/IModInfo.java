// Stand-in for NeoForge's IModInfo: an installed mod's id and version.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    /** The version (NeoForge's is an ArtifactVersion); its toString is the version. */
    Object getVersion();
}

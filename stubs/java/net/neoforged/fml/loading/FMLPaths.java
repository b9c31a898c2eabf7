// Stand-in for NeoForge's FMLPaths: the game directory, which the host sets.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path;

    public Path get() {
        // Null until fill; NeoForge sets it at launch.
        return path;
    }

    /** The host's: the game directory. */
    public static void fill(Path gameDir) {
        GAMEDIR.path = gameDir.toAbsolutePath().normalize();
    }
}

// Stand-in for Fabric Loader's FabricLoader: the installed mods and the game directory, which the host fills.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<ModContainer> mods = new ArrayList<>();
    private Path gameDir;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Collection<ModContainer> getAllMods() {
        return mods;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** The host's: the mods by id, with their versions, and the game directory. */
    public void fill(Map<String, String> versions, Path gameDir) {
        mods.clear();
        versions.forEach((id, version) -> mods.add(new ModContainer(new ModMetadata(id, () -> version))));
        this.gameDir = gameDir.toAbsolutePath().normalize();
    }
}

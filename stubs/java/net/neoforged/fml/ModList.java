// Stand-in for NeoForge's ModList: the installed mods, which the host fills.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private record Info(String getModId, Object getVersion) implements IModInfo {
    }

    private final List<IModInfo> mods = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public List<IModInfo> getMods() {
        return mods;
    }

    /** The host's: the mods by id, with their versions. */
    public static void fill(Map<String, String> versions) {
        INSTANCE.mods.clear();
        versions.forEach((id, version) -> INSTANCE.mods.add(new Info(id, version)));
    }
}

package net.milelor.jeioptimizations.core;

import java.net.URL;
import java.security.CodeSource;

/**
 * Where a plugin's class was loaded from: the name of its jar or folder.
 *
 * <p>Only the name is kept, not the path, so it is the same between launches and on every machine: the
 * pack's record, made on the pack maker's machine, fits the players'. A new version of a mod usually
 * comes in a jar of another name. Plain Java, no Minecraft types.
 */
public final class PluginSource {
    private PluginSource() {
    }

    /**
     * The name of the jar or folder {@code type} was loaded from: its code source's location, else the
     * class file's resource URL trimmed to its root; "unknown" when neither is known.
     */
    public static String of(Class<?> type) {
        CodeSource code = type.getProtectionDomain().getCodeSource();
        if (code != null && code.getLocation() != null) {
            return name(code.getLocation().toString());
        }
        String file = type.getName().replace('.', '/') + ".class";
        URL url = type.getResource("/" + file);
        if (url == null) {
            return "unknown";
        }
        String s = url.toString();
        return name(s.endsWith(file) ? s.substring(0, s.length() - file.length()) : s);
    }

    /**
     * The last name in a location such as "jar:file:/mods/a.jar!/", "file:/dev/classes/" or Forge's
     * "union:/mods/a.jar%23187!/", whose number after the name changes with the mods around it.
     */
    static String name(String location) {
        String s = location;
        if (s.endsWith("!/")) {
            s = s.substring(0, s.length() - 2);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        s = s.replaceFirst("(%23|#)[0-9]+$", "");
        return s.substring(s.lastIndexOf('/') + 1);
    }
}

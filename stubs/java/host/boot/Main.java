// Part of the stand-in host (not of the mod): the host's start. Reads the mod's metadata, lists the mods, boots
// Mixin and hands over to the child-side game (host.game.Game) through the game class loader.
package host.boot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Main {
    static final String USAGE = "usage: host.boot.Main forge|neoforge|fabric GAMEDIR [id=version ...] [-id ...] [--mixins CONFIG ...] [--commands FILE]";
    private static final Map<String, String[]> LOADERS = Map.of(
            "forge", new String[] {"forge", "58.0.0"},
            "neoforge", new String[] {"neoforge", "21.10.0"},
            "fabric", new String[] {"fabricloader", "0.17.0", "fabric-api", "0.138.0+1.21.10"});

    private Main() {}

    public static void main(String[] args) {
        int code = run(args);
        System.out.flush();
        System.err.flush();
        System.exit(code);
    }

    /** Runs the host; the exit code (0, 1 on a bad argument or a failure, or what Game.run returned if an int). */
    public static int run(String[] args) {
        if (args.length < 2) return fail("expected a loader and a game dir");
        String loader = args[0];
        if (!LOADERS.containsKey(loader)) return fail("unknown loader '" + loader + "' (expected forge, neoforge or fabric)");
        Path gameDir;
        try {
            gameDir = Path.of(args[1]).toAbsolutePath();
        } catch (InvalidPathException e) {
            return fail("bad game dir '" + args[1] + "'");
        }
        Map<String, String> extra = new LinkedHashMap<>(); // id -> version, or null to remove
        Path commands = null;
        List<String> others = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--mixins")) { // another mod's mixin config, from the class path
                if (++i == args.length) return fail("--mixins needs a config");
                others.add(args[i]);
            } else if (a.equals("--commands")) {
                if (++i == args.length) return fail("--commands needs a file");
                commands = Path.of(args[i]);
                if (!Files.isReadable(commands)) return fail("cannot read commands file " + commands);
            } else if (a.startsWith("-") && a.length() > 1 && !a.startsWith("--") && !a.contains("=")) {
                extra.put(a.substring(1), null);
            } else if (a.indexOf('=') > 0 && a.indexOf('=') < a.length() - 1 && !a.startsWith("-")) {
                extra.remove(a.substring(0, a.indexOf('=')));
                extra.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
            } else {
                return fail("bad argument '" + a + "'");
            }
        }
        try {
            ModMetadata mod = ModMetadata.read(loader, Main.class.getClassLoader());
            Map<String, String> mods = new LinkedHashMap<>();
            mods.put("minecraft", "1.21.10");
            String[] l = LOADERS.get(loader);
            for (int i = 0; i < l.length; i += 2) mods.put(l[i], l[i + 1]);
            mods.put("jei", "19.21.0.247");
            mods.put(mod.id(), "1.0.0");
            extra.forEach((id, version) -> {
                if (version == null) mods.remove(id); else mods.put(id, version);
            });
            Files.createDirectories(gameDir);
            ClassLoader game = Boot.start(mod.id(), mod.mixinConfigs(), others);
            Thread.currentThread().setContextClassLoader(game);
            try (Reader in = commands != null ? Files.newBufferedReader(commands)
                    : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                Object result = Class.forName("host.game.Game", true, game)
                        .getMethod("run", String.class, Path.class, Map.class, String.class, Reader.class)
                        .invoke(null, loader, gameDir, Collections.unmodifiableMap(mods), mod.entryClass(), in);
                return result instanceof Integer code ? code : 0;
            }
        } catch (InvocationTargetException e) {
            System.err.println("host: the game failed:");
            e.getCause().printStackTrace();
            return 1;
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("host: error: " + e.getMessage());
            return 1;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) { // Mixin's errors among them
            System.err.println("host: error: " + e);
            e.printStackTrace();
            return 1;
        }
    }

    private static int fail(String message) {
        System.err.println("host: error: " + message);
        System.err.println(USAGE);
        return 1;
    }
}

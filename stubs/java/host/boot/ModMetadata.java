// Part of the stand-in host (not of the mod): reads the mod's metadata the way each loader does, for its
// id, its entry class and its mixin configs.
package host.boot;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;

public record ModMetadata(String id, String entryClass, List<String> mixinConfigs) {
    /** The mod's metadata for {@code loader} ("forge", "neoforge" or "fabric") from the class path. */
    public static ModMetadata read(String loader, ClassLoader classPath) throws IOException {
        String file = switch (loader) {
            case "forge" -> "META-INF/mods.toml";
            case "neoforge" -> "META-INF/neoforge.mods.toml";
            case "fabric" -> "fabric.mod.json";
            default -> throw new IllegalArgumentException("unknown loader " + loader);
        };
        URL url = classPath.getResource(file);
        if (url == null) throw new IOException("no " + file + " on the class path");
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            if (loader.equals("fabric")) return fabric(JsonParser.parseReader(in).getAsJsonObject());
            String annotation = loader.equals("forge") ? "Lnet/minecraftforge/fml/common/Mod;"
                    : "Lnet/neoforged/fml/common/Mod;";
            TomlParseResult toml = Toml.parse(in);
            if (toml.hasErrors()) throw new IOException(file + ": " + toml.errors().get(0));
            TomlArray mods = toml.getArray("mods");
            // Only the first [[mods]] table is read here, whereas Forge and NeoForge load every
            // mod table that the file lists.
            String id = mods == null || mods.isEmpty() ? null : mods.getTable(0).getString("modId");
            if (id == null) throw new IOException(file + " names no modId under [[mods]]");
            if (toml.getString("license") == null) throw new IOException(file + ": Missing License Information");
            // the folder or jar that holds the metadata, as a URL prefix ending in "/"
            String root = url.toString().substring(0, url.toString().length() - file.length());
            List<String> mixins = new ArrayList<>();
            if (loader.equals("forge")) {
                // Forge: the MixinConfigs attribute of the manifest beside mods.toml; [[mixins]] is NeoForge's
                String configs = manifest(root).getValue("MixinConfigs");
                if (configs != null) for (String config : configs.split(",")) mixins.add(config.trim());
            } else {
                TomlArray configs = toml.getArray("mixins");
                for (int i = 0; configs != null && i < configs.size(); i++) mixins.add(configs.getTable(i).getString("config"));
            }
            return new ModMetadata(id, findEntry(root, annotation, id), List.copyOf(mixins));
        }
    }

    private static ModMetadata fabric(JsonObject json) throws IOException {
        String id = json.get("id").getAsString();
        JsonObject entrypoints = json.getAsJsonObject("entrypoints");
        JsonArray client = entrypoints == null ? null : entrypoints.getAsJsonArray("client");
        if (client == null || client.isEmpty()) throw new IOException("fabric.mod.json has no client entrypoint");
        List<String> mixins = new ArrayList<>();
        JsonArray array = json.getAsJsonArray("mixins");
        // The object form's other keys, such as environment, are ignored, so every config is
        // listed whatever side it targets; Fabric Loader skips configs whose environment does not
        // match.
        if (array != null) for (JsonElement e : array) mixins.add(stringOr(e, "config"));
        // Only the first client entrypoint is taken, and a mod without one fails above, whereas
        // Fabric Loader calls every listed entrypoint and accepts mods that declare none.
        return new ModMetadata(id, stringOr(client.get(0), "value"), List.copyOf(mixins));
    }

    /** A plain string, or the object form {"value": ...} / {"config": ...}. */
    private static String stringOr(JsonElement e, String key) {
        return e.isJsonObject() ? e.getAsJsonObject().get(key).getAsString() : e.getAsString();
    }

    /** The main attributes of META-INF/MANIFEST.MF under {@code root}; none when it has no manifest. */
    private static Attributes manifest(String root) throws IOException {
        try (InputStream in = URI.create(root + "META-INF/MANIFEST.MF").toURL().openStream()) {
            return new Manifest(in).getMainAttributes();
        } catch (FileNotFoundException e) {
            return new Attributes();
        }
    }

    /** The class annotated @Mod(modId) in the folder or jar that holds the metadata, read without loading it. */
    private static String findEntry(String root, String annotation, String modId) throws IOException {
        try {
            if (root.startsWith("jar:")) {
                Path jar = Path.of(new URI(root.substring(4, root.length() - 2)));
                try (FileSystem fs = FileSystems.newFileSystem(jar)) {
                    return scan(fs.getPath("/"), annotation, modId);
                }
            }
            return scan(Path.of(new URI(root)), annotation, modId);
        } catch (URISyntaxException e) {
            throw new IOException("cannot read " + root, e);
        }
    }

    private static String scan(Path root, String annotation, String modId) throws IOException {
        TreeSet<String> found = new TreeSet<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassReader reader = new ClassReader(Files.readAllBytes(p));
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        if (!desc.equals(annotation)) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visit(String name, Object value) {
                                if ("value".equals(name) && modId.equals(value)) {
                                    found.add(reader.getClassName().replace('/', '.'));
                                }
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
        if (found.isEmpty()) throw new IOException("no class annotated @Mod(\"" + modId + "\") under " + root);
        if (found.size() > 1) throw new IOException("several classes annotated @Mod(\"" + modId + "\"): " + found);
        return found.first();
    }
}

// Stand-in for Minecraft's Component: literal or translatable text; translations come from the
// assets/<namespace>/lang/en_us.json files on the class path.
package net.minecraft.network.chat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Component is a final class in this stub, while in Minecraft it is an interface.
 */
public final class Component {
    private static final Map<String, JsonObject> LANG = new ConcurrentHashMap<>();

    private final String key;
    private final String literal;
    private final Object[] args;

    private Component(String key, String literal, Object[] args) {
        this.key = key;
        this.literal = literal;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(null, text, new Object[0]);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, null, args);
    }

    /** The text: the literal, or the translation with its arguments (the key itself when none is found). */
    public String getString() {
        if (key == null) return literal;
        // Looks the key up in the lang file named by each dot-separated part of the key, in order,
        // unlike Minecraft, which merges all loaded language files into one map.
        for (String namespace : key.split("\\.")) {
            JsonObject lang = LANG.computeIfAbsent(namespace, Component::lang);
            if (lang.has(key)) {
                Object[] shown = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
                }
                // Uses String.format, while Minecraft's translatable text accepts only %s and %n$s
                // placeholders.
                return String.format(lang.get(key).getAsString(), shown);
            }
        }
        return key;
    }

    private static JsonObject lang(String namespace) {
        try (InputStream in = Component.class.getClassLoader()
                .getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            return in == null ? new JsonObject()
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}

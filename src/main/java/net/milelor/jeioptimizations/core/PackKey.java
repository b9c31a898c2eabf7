package net.milelor.jeioptimizations.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The key a plugin's records are filed under: the JEI version and every mod with its version.
 *
 * <p>The same inputs give the same key in any order and in every launch; another version of JEI or of
 * any mod gives another key. Plain Java, no Minecraft types.
 */
public final class PackKey {
    private final List<String> inputs = new ArrayList<>();

    public PackKey jei(String version) {
        this.inputs.add("jei\0" + version);
        return this;
    }

    public PackKey mod(String id, String version) {
        this.inputs.add("mod\0" + id + "\0" + version);
        return this;
    }

    /**
     * The first 16 hex digits of a SHA-256 over the sorted inputs.
     */
    public String build() {
        List<String> sorted = new ArrayList<>(this.inputs);
        Collections.sort(sorted);
        MessageDigest sha;
        try {
            sha = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Every Java has SHA-256.
            throw new IllegalStateException(e);
        }
        for (String input : sorted) {
            sha.update((input + "\n").getBytes(StandardCharsets.UTF_8));
        }
        byte[] hash = sha.digest();
        StringBuilder key = new StringBuilder(16);
        for (int i = 0; i < 8; i++) {
            key.append(String.format("%02x", hash[i]));
        }
        return key.toString();
    }
}

/*
 * Checks that PluginSource reduces where a class was loaded from to the file name of its jar or
 * the last folder of its location, for jar:, file: and union: URLs.
 */
package net.milelor.jeioptimizations.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PluginSourceTest {
    @Test
    void aClassFromAJarIsNamedByTheJar() {
        // Gson comes from its own jar on the test class path, so the expected name includes that
        // jar's version.
        assertEquals("gson-2.11.0.jar", PluginSource.of(com.google.gson.Gson.class));
    }

    @Test
    void locationsAreTrimmedToTheNameOfTheirJarOrFolder() {
        assertEquals("jei.jar", PluginSource.name("jar:file:/home/a/mods/jei.jar!/"));
        assertEquals("main", PluginSource.name("file:/dev/build/classes/java/main/"));
        // Forge's union file system numbers the jar by its place among the mods.
        assertEquals("jei.jar", PluginSource.name("union:/home/a/mods/jei.jar%23187!/"));
    }
}

/*
 * Drives the host on Forge with a 20000-recipe pack through HostRun, sends key presses while the
 * load is still running, and checks the printed output, the decision log and a screenshot. One
 * case lets the finishing run to the end and open the recipe screen. Another sends key 256 after
 * key 82 and expects nothing to open. A third matches every translation key named in two client
 * source files against the bundled en_us language file.
 */
package net.milelor.jeioptimizations;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Forge: JEI's show-recipe key while JEI is held finishes the load, then opens what was asked for. */
class FinishingTest {
    @TempDir
    Path dir;

    @Test
    void theShowRecipeKeyFinishesTheLoadAndOpensTheRecipes() throws Exception {
        // The recipe count reaches the host JVM as a -D property, and the keys in the script are
        // expected to be taken while that load is still under way.
        HostRun host = new HostRun(dir.resolve("game")).option("pack.recipes=20000");
        String out = host.run("forge", "join", "screen inventory", "hover 1", "key 82", "key 65", "click",
                "screenshot " + dir.resolve("finishing.png"), "wait", "tick 2", "key 65");
        assertTrue(out.contains("key 82: taken") && out.contains("key 65: taken") && out.contains("click: taken"), out);
        assertTrue(out.contains("the recipes screen opened:\n  recipes of minecraft:stick"), out);
        // The key 65 sent after the wait and two ticks must be the last output line and must not
        // be taken, so the key is only taken while the finishing is in progress.
        assertTrue(out.endsWith("key 65: not taken\n"), out);
        assertTrue(host.log().contains("finishing on request: recipes"), host.log());
        assertTrue(Files.size(dir.resolve("finishing.png")) > 0);
    }

    @Test
    void escapeCancelsTheFinishing() throws Exception {
        HostRun host = new HostRun(dir.resolve("game")).option("pack.recipes=20000");
        String out = host.run("forge", "join", "screen inventory", "hover 1", "key 82", "key 256", "key 65", "wait");
        assertTrue(out.contains("key 256: taken") && out.contains("key 65: not taken"), out);
        assertFalse(out.contains("the recipes screen opened"), out);
    }

    @Test
    void everyTextShownHasItsTranslation() throws Exception {
        String lang = new String(getClass().getResourceAsStream("/assets/jeioptimizations/lang/en_us.json").readAllBytes());
        // The pattern takes quoted keys that start with jeioptimizations. and go on with lowercase
        // letters and dots. group() keeps the quotes, so the language file must hold each key as a
        // quoted string. The source paths are relative, so they resolve against the working
        // directory of the test run.
        Matcher keys = Pattern.compile("\"(jeioptimizations\\.[a-z.]+)\"").matcher(
                Files.readString(Path.of("src/main/java/net/milelor/jeioptimizations/client/Finishing.java"))
                + Files.readString(Path.of("src/main/java/net/milelor/jeioptimizations/client/LoadingToast.java")));
        int found = 0;
        while (keys.find()) {
            assertTrue(lang.contains(keys.group()), keys.group());
            found++;
        }
        // At least six matches are required, so a pattern or path that matched nothing cannot pass
        // the loop with no checks at all.
        assertTrue(found >= 6, "keys found: " + found);
    }
}

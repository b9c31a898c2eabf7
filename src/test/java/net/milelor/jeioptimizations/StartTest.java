/*
 * Starts the host on each loader from a fresh game dir and checks through the printed output and
 * the decision log that the mod starts, finds its hooks and loads JEI after the join. Further
 * cases check that only Forge holds JEI's runtime until the recipes are in, that leaving cancels a
 * running load before a second load finishes, and that settings from the config file are read,
 * with an unreadable value named in the output.
 */
package net.milelor.jeioptimizations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Each loader starts the mod from its metadata and entry, and a join loads JEI after it. */
class StartTest {
    @TempDir
    Path dir;

    @ParameterizedTest
    @CsvSource({"forge, Forge", "neoforge, NeoForge", "fabric, Fabric"})
    void eachLoaderLoadsJeiAfterTheJoin(String loader, String name) throws Exception {
        HostRun host = new HostRun(dir.resolve("game"));
        // The script runs a whole session: join, wait for the load, open the inventory and save a
        // screenshot, search, leave and quit.
        String out = host.run(loader, "join", "wait", "screen inventory", "screenshot " + dir.resolve("inv.png"),
                "search gear", "leave", "quit");
        String log = host.log();
        assertTrue(log.contains("JEI/EMI Optimizations on " + name + ", JEI 19.21.0.247"), log);
        assertTrue(log.contains("hook check: every core hook is in place"), log);
        assertTrue(log.contains("after the join: samplepack:gears"), log);
        assertTrue(log.contains("added samplepack:gears after the join: 3000 recipes"), log);
        assertTrue(log.contains("load 1 finished"), log);
        assertTrue(out.contains("the load is over") && out.contains("found: Iron Gear"), out);
        assertTrue(Files.size(dir.resolve("inv.png")) > 0);
        // The run must leave a plugins.json under local that names samplepack:gears.
        assertTrue(host.read("local/jeioptimizations/plugins.json").contains("\"samplepack:gears\""));
    }

    /** Forge holds JEI's runtime until the recipes are in; elsewhere the log says it cannot. */
    @Test
    void onlyForgeHoldsJei() throws Exception {
        HostRun forge = new HostRun(dir.resolve("forge"));
        // The first search comes before the wait, while JEI is not shown yet. Key 85 over slot 0
        // must then be taken and open the uses of minecraft:oak_planks.
        String out = forge.run("forge", "join", "search gear", "wait", "search gear", "screen inventory", "hover 0",
                "key 85");
        assertTrue(out.contains("JEI is not shown yet") && out.contains("found: Iron Gear"), out);
        assertTrue(out.contains("key 85: taken\n  the recipes screen opened:\n  uses of minecraft:oak_planks"), out);
        assertTrue(forge.log().contains("JEI published"), forge.log());
        HostRun neoForge = new HostRun(dir.resolve("neoforge"));
        neoForge.run("neoforge", "join", "wait");
        assertTrue(neoForge.log().contains("wait_for_recipes is not available on NeoForge"), neoForge.log());
        assertTrue(neoForge.log().contains("every deferred recipe is in"), neoForge.log());
    }

    @Test
    void leavingCancelsTheLoad() throws Exception {
        HostRun host = new HostRun(dir.resolve("game"));
        // The first load is left before it ends and must be logged as cancelled. The second join
        // in the same launch is load 2 and must finish.
        host.run("fabric", List.of(), "join", "leave", "join", "wait");
        assertTrue(host.log().contains("load 1 cancelled: JEI stopped"), host.log());
        assertTrue(host.log().contains("load 2 finished"), host.log());
    }

    @Test
    void settingsAreReadAndAnUnreadableOneIsNamed() throws Exception {
        HostRun host = new HostRun(dir.resolve("game"))
                .setting("reuse_creative_tabs=false").setting("worker_threads=2").setting("frame_budget_nanos=fast");
        String out = host.run("neoforge", "join", "wait", "screen creative", "op on", "screen creative");
        assertTrue(out.contains("could not read frame_budget_nanos=fast"), out);
        assertTrue(HostRun.answer(out, "wait").endsWith("; 2 recipe pool threads\n"), out);
        assertTrue(host.log().contains("0 of 10 category tabs kept"), host.log());
        assertTrue(!host.log().contains("8 of 10 category tabs kept"), host.log());
    }
}

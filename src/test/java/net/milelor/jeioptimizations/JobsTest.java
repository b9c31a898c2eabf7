/*
 * Runs each side job of the mod on a fresh host JVM through HostRun, then checks the host's
 * printed output and the decision log of the last launch for the lines each job must leave. Where
 * a job is compared with its plain form, or with a run that has other files, the second run gets
 * its own game dir under the same temp dir, so the two share no config, record or log. The
 * parameterized case runs once per other mod and checks whether the mod steps aside or only names
 * who owns the search index.
 */
package net.milelor.jeioptimizations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The jobs besides the load itself, each through the host on what a user gives it. */
class JobsTest {
    @TempDir
    Path dir;

    /**
     * Each call makes a new HostRun on the same game dir, so runs within one test share its config
     * files and logs. host().log() therefore reads the log of the latest launch in that dir.
     */
    private HostRun host() {
        return new HostRun(dir.resolve("game"));
    }

    @Test
    void theSearchAnswersDuringTheLoadAndTheIndexSwapsInWithWhatWasAdded() throws Exception {
        HostRun host = host().option("pack.recipes=30000").option("pack.addIngredients=true");
        String out = host.run("neoforge", "join", "search gear", "wait", "search late gear", "search @sample plate");
        // answer() keeps only the indented lines printed under a command. Each assertion below
        // therefore checks one command's reply, and the join's reply must end at 0%.
        assertTrue(HostRun.answer(out, "join").endsWith("JEI loading, 0%\n"), out);
        assertTrue(HostRun.answer(out, "search gear").startsWith("10 found: Iron Gear"), out);
        // Late Gear is only found after the wait, and the log must report the index with the two
        // ingredients that pack.addIngredients added while it was built.
        assertTrue(HostRun.answer(out, "search late gear").startsWith("1 found: Late Gear"), out);
        assertTrue(HostRun.answer(out, "search @sample plate").startsWith("11 found"), out);
        assertTrue(host.log().contains("search index in: 99 ingredients (+2 added meanwhile)"), host.log());
    }

    @Test
    void aFailedIndexFallsBackAndIsBuiltAtTheJoinFromThenOn() throws Exception {
        // With jei.indexOnClientOnly set, the worker build must fail, and the search must still
        // answer with the fallback.
        HostRun host = host().option("jei.indexOnClientOnly=true");
        String out = host.run("neoforge", "join", "wait", "search gear");
        assertTrue(host.log().contains("search index failed on the worker"), host.log());
        assertTrue(out.contains("10 found: Iron Gear"), out);
        // The second launch reuses the game dir, so what the first run left there decides it: its
        // log must hold no "search index of" line.
        host.run("neoforge", "join", "wait");
        assertFalse(host.log().contains("search index of"), host.log());
    }

    @Test
    void creativeTabsThatDidNotReadThePermissionAreKept() throws Exception {
        HostRun host = host();
        host.run("fabric", "join", "screen creative", "op on", "screen creative");
        // On the first creative screen no tab had been built before, so none are kept. After op
        // on, the two tabs that read the operator flag are rebuilt and the other eight are kept.
        assertTrue(host.log().contains("0 of 10 category tabs kept from their last build (10 not built before"), host.log());
        assertTrue(host.log().contains("8 of 10 category tabs kept from their last build (0 not built before, "
                + "0 built for other features or registries, 2 read the operator flag)"), host.log());
    }

    @Test
    void slotIdsKeptForLargeSlotsMarkTheSameSlots() throws Exception {
        // The same script runs once with slot ids kept and once with keep_slot_ids=false in its
        // own dir. The marked slot lines of both runs must be equal, so keeping the ids changes no
        // marked slot.
        String kept = host().run("neoforge", "join", "wait", "tick 30", "uses minecraft:red_dye");
        HostRun plain = new HostRun(dir.resolve("plain")).setting("keep_slot_ids=false");
        String computed = plain.run("neoforge", "join", "wait", "tick 30", "uses minecraft:red_dye");
        // host() is a new HostRun on the dir of the first run, so this reads that run's log and
        // not the plain run's.
        assertTrue(host().log().contains("R/U slot ids ready"), host().log());
        assertTrue(kept.contains("slot 1 [0..15]: marked 14"), kept);
        assertEquals(slots(computed), slots(kept));
    }

    private static List<String> slots(String out) {
        return out.lines().filter(l -> l.contains("marked")).toList();
    }

    @Test
    void fireworkDyesAreKeptBetweenLoads() throws Exception {
        String out = host().run("forge", "join", "wait", "leave", "join", "wait");
        // Two loads in one launch (join, wait, leave, join, wait) must work out the firework dyes
        // exactly once.
        assertEquals(1, count(out, "firework dyes worked out"), out);
    }

    @Test
    void equalCategoryIdListsReachTheSortingConfigAsOne() throws Exception {
        String shared = host().run("neoforge", "join", "wait", "uses minecraft:red_dye", "uses samplepack:iron_gear");
        // The two uses screens must give the sorting config one id list when sharing is on. With
        // same_category_ids=false in a separate dir, the last line must be anything else.
        assertTrue(shared.endsWith("sorting config: 1 id lists seen\n"), shared);
        String fresh = new HostRun(dir.resolve("fresh")).setting("same_category_ids=false")
                .run("neoforge", "join", "wait", "uses minecraft:red_dye", "uses samplepack:iron_gear");
        assertFalse(fresh.endsWith("sorting config: 1 id lists seen\n"), fresh);
    }

    @Test
    void aPluginHoldingTheClientThreadGivesStallLines() throws Exception {
        // stall_log_nanos=300000000 is 300 ms, the threshold named in the log line below. The pack
        // is asked to hold for 1500 ms, well past it. The empty deep-check marker file is written
        // as well.
        HostRun host = host().setting("stall_log_nanos=300000000").option("pack.stallMillis=1500")
                .write("config/jeioptimizations/deep-check", "");
        host.run("forge", "join", "wait", "tick 30");
        assertTrue(host.log().contains("stall: the game has not ticked for over 300 ms; it is in"), host.log());
        assertTrue(host.log().contains("host.pack.MachinesPlugin.registerRecipes"), host.log());
        assertTrue(host.log().contains("stall over: the game stood still"), host.log());
    }

    @Test
    void aDeepCheckWritesThePackRecordThatTheNextLaunchMerges() throws Exception {
        HostRun host = host().write("config/jeioptimizations/deep-check", "");
        host.run("forge", "join", "wait");
        assertTrue(host.log().contains("deep check samplepack:gears: 3000 recipes"), host.log());
        assertTrue(host.log().contains("deep check done"), host.log());
        // After the deep check the marker file must be gone, so one marker gives one deep check.
        assertFalse(Files.exists(host.gameDir.resolve("config/jeioptimizations/deep-check")));
        // The plugins.json written by the deep check is copied into a fresh player dir. That
        // launch must merge it (4 plugins known) and check samplepack:gears against the record.
        HostRun player = new HostRun(dir.resolve("player"))
                .write("config/jeioptimizations/plugins.json", host.read("config/jeioptimizations/plugins.json"));
        player.run("forge", "join", "wait");
        assertTrue(player.log().contains("4 plugins known"), player.log());
        assertTrue(player.log().contains("checked samplepack:gears: it matches the plain way"), player.log());
    }

    @Test
    void emiIsReloadedWhenItReadJeiBeforeTheDeferredRecipes() throws Exception {
        HostRun host = host().option("pack.recipes=30000").option("pack.addIngredients=true");
        // emi=1.1.22 is passed as an extra host argument. With the late ingredients, EMI must
        // first read 99 items and then 101 after its reload.
        String out = host.run("neoforge", List.of("emi=1.1.22"), "join", "wait");
        assertTrue(host.log().contains("EMI read JEI before every deferred recipe was in; EMI reloads now"), host.log());
        assertTrue(host.log().contains("creative tabs rebuilt for EMI's reload"), host.log());
        assertTrue(out.contains("EMI loaded: 99 items from JEI") && out.contains("EMI reloaded: 101 items from JEI"), out);
        HostRun alone = new HostRun(dir.resolve("alone"));
        // On Fabric with -jei and EMI, only the creative tab part is kept, as the log line says.
        alone.run("fabric", List.of("-jei", "emi=1.1.22"), "join", "screen creative");
        assertTrue(alone.log().contains("EMI without JEI: only the creative tabs are kept"), alone.log());
    }

    @Test
    void otherModsMixinsAreNamedAndAHookTheyTakeSwitchesItsPartOff() throws Exception {
        HostRun overlap = host();
        // The overlap mixin config only shares a target and must be named in the log. The conflict
        // config takes hooks away, so recipes stay with JEI and no after-the-join load may be
        // logged.
        overlap.run("neoforge", List.of("--mixins", "samplepack.overlap.mixins.json"), "join", "wait");
        assertTrue(overlap.log().contains(
                "other mods also change IngredientManager.getAllIngredients: [host.pack.mixin.OverlapMixin]"), overlap.log());
        HostRun conflict = new HostRun(dir.resolve("conflict"));
        conflict.run("neoforge", List.of("--mixins", "samplepack.conflict.mixins.json"), "join", "wait");
        String log = conflict.log();
        assertTrue(log.contains("hook check (recipes): LayoutErrorMixin: redirect jeioptimizations$setRecipe found no target"),
                log);
        assertTrue(log.contains("recipes stay with JEI at the join for this run"), log);
        assertTrue(log.contains("hook check: JeiStarterMixin: redirect jeioptimizations$setRuntime found no target"), log);
        assertFalse(log.contains("after the join:"), log);
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "justenoughthreads=1.0 | not active: Just Enough Threads already loads JEI after the join",
        "modernfix=5.0 | not active: ModernFix's async_jei is on",
        "jei=19.0-fork | not active: JEI 19.0-fork is not a stock JEI build",
        "jeioptimizer=1.0 | JEIOptimizer builds JEI's search index its own way",
        "fastjei=2.0 | FastJEI (Just Enough Freezes) builds JEI's search index its own way"})
    void stepsAsideOrNamesTheSearchIndexOwner(String mod, String line) throws Exception {
        // The ModernFix properties file with async_jei on is written for every row, and the
        // modernfix row needs it to step aside.
        HostRun host = host().write("config/modernfix-mixins.properties", "mixin.perf.async_jei=true\n");
        host.run("forge", List.of(mod), "join", "wait");
        assertTrue(host.log().contains(line), host.log());
        // Rows whose line starts with "not active" must have no after-the-join load. The other
        // rows must still run it while naming the mod that builds the search index.
        assertEquals(line.startsWith("not active"), !host.log().contains("after the join:"), host.log());
    }

    @Test
    void switchedOffInTheConfig() throws Exception {
        HostRun host = host().setting("enabled=false");
        host.run("fabric", "join", "wait");
        assertTrue(host.log().contains("not active: switched off in the config"), host.log());
        // Switched off, the mod must never start the after-the-join load.
        assertFalse(host.log().contains("after the join:"), host.log());
    }

    /**
     * Pattern.quote makes the part match literally, and find() resumes after the end of each
     * match, so overlapping matches are not counted.
     */
    private static int count(String text, String part) {
        Matcher m = Pattern.compile(Pattern.quote(part)).matcher(text);
        int n = 0;
        while (m.find()) n++;
        return n;
    }
}

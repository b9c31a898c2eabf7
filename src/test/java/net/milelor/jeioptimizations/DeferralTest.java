/*
 * Runs launches in one temporary game folder and checks what each launch wrote to the decision log
 * and to plugins.json. Each test builds one HostRun over that folder, so the store and records one
 * launch saves are what the next launch reads. The order of runs inside a test matters: the first
 * launch records a plugin's recipes, and later launches are checked against that record. Options
 * and a mod list vary the pack, so a test can reach a changed pack key, other ingredients or other
 * counts.
 */
package net.milelor.jeioptimizations;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The deferred plugins against their records, launch after launch in one game dir. */
class DeferralTest {
    /**
     * JUnit gives each test its own directory, so no store or record carries over from one test
     * into another.
     */
    @TempDir
    Path dir;

    private HostRun host() {
        return new HostRun(dir.resolve("game"));
    }

    @Test
    void laterLaunchesAreCheckedAgainstTheRecord() throws Exception {
        HostRun host = host();
        host.run("neoforge", "join", "wait");
        assertTrue(host.log().contains("recorded samplepack:gears from its first run after the join"), host.log());
        // The second identical launch has the same pack key, so it finds the record the first
        // launch made and compares against it.
        host.run("neoforge", "join", "wait");
        assertTrue(host.log().contains("pack key: the same mods and recipes as last launch"), host.log());
        assertTrue(host.log().contains("checked samplepack:gears: it matches the last launch"), host.log());
        // A recipeNanos starting with a digit from 1 to 9 is a measured, positive time; (?s) lets
        // the pattern run across the pretty-printed lines.
        assertTrue(host.read("local/jeioptimizations/plugins.json").matches("(?s).*\"recipeNanos\": [1-9].*\"handed\".*"));
        // Adding a mod changes the pack key's inputs, so no record exists under the new key.
        host.run("neoforge", List.of("emi=1.1.22"), "join", "wait");
        assertTrue(host.log().contains("pack key changed since last launch (records for it start over): added mod emi 1.1.22"),
                host.log());
        // The same mod list as the launch before keeps the key, so this launch is checked against
        // the record made there.
        host.option("pack.changed=true").run("neoforge", List.of("emi=1.1.22"), "join", "wait");
        assertTrue(host.log().contains("checked samplepack:machines: the same recipes per type as the last launch, "
                + "other ingredient details"), host.log());
        host.option("pack.more=true").run("neoforge", List.of("emi=1.1.22"), "join", "wait");
        assertTrue(host.log().contains("checked samplepack:machines: other counts than the last launch"), host.log());
        assertTrue(host.log().contains("recorded anew"), host.log());
    }

    @Test
    void aPluginThatFailsOnTheWorkerRunsAtTheJoinNextLaunch() throws Exception {
        HostRun host = host().option("pack.throwOnWorker=true");
        host.run("fabric", "join", "wait");
        assertTrue(host.log().contains("after-join samplepack:machines: failed on the worker"), host.log());
        assertTrue(host.log().contains("ran samplepack:machines the plain way"), host.log());
        assertTrue(host.read("local/jeioptimizations/plugins.json").contains("\"UNSAFE\""));
        host.run("fabric", "join", "wait");
        // The UNSAFE verdict saved by the first launch makes Planner.plan return AT_JOIN for
        // machines, while gears stays deferred.
        assertFalse(host.log().contains("after the join: samplepack:machines"), host.log());
        assertTrue(host.log().contains("after the join: samplepack:gears"), host.log());
    }

    @Test
    void aTypeThatThrowsOnlyOnThePoolIsLaidOutOnTheClientFromNowOn() throws Exception {
        HostRun host = host().option("pack.layout=pool");
        host.run("neoforge", "join", "wait");
        assertTrue(host.log().contains("its samplepack:machining recipes are laid out on the client thread from now on"),
                host.log());
        assertFalse(host.log().contains("recorded samplepack:machines"), host.log());
        // This saved client-layout entry is what the second launch reads to lay the type out on
        // the client from the start.
        assertTrue(host.read("local/jeioptimizations/plugins.json").contains("samplepack:machining"));
        host.run("neoforge", "join", "wait");
        assertTrue(host.log().contains("laid out on the client thread as JEI adds them, as in earlier launches"), host.log());
    }

    @Test
    void aTypeThatThrowsEverywhereIsLaidOutOnTheClientThisLaunchOnly() throws Exception {
        HostRun host = host().option("pack.layout=always");
        String out = host.run("neoforge", "join", "wait", "recipes samplepack:iron_gear");
        assertTrue(host.log().contains("threw on the recipe pool and on the client thread"), host.log());
        assertTrue(host.log().contains("added samplepack:machines after the join: 300 recipes"), host.log());
        // A type that also threw on the client thread is not saved as a client-layout key.
        assertFalse(host.read("local/jeioptimizations/plugins.json").contains("\"samplepack:machining\""));
        assertTrue(out.contains("samplepack:tuning"), out);
    }

    @Test
    void recipesPastTheBufferTurnDeferralOff() throws Exception {
        HostRun host = host().option("pack.bypass=true");
        host.run("fabric", "join", "wait");
        assertTrue(host.log().contains("behaviour check: samplepack:machines's recipes reached JEI's recipe manager"),
                host.log());
        assertTrue(host.log().contains("ran samplepack:machines the plain way"), host.log());
        host.run("fabric", "join", "wait");
        // The failed JEI version is now in disabledJei, so Planner.plan returns AT_JOIN for every
        // plugin and nothing is logged as after the join.
        assertTrue(host.log().contains("nothing is deferred: the behaviour check failed earlier"), host.log());
        assertFalse(host.log().contains("after the join:"), host.log());
    }
}

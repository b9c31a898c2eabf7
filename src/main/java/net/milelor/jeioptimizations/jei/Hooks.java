package net.milelor.jeioptimizations.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.client.CreativeTabs;
import net.milelor.jeioptimizations.compat.HookCheck;
import net.milelor.jeioptimizations.compat.JeiLayout;

/**
 * Checks once whether the JEI hooks applied, switching off what did not.
 */
final class Hooks {
    private static boolean checked;
    /** Whether every core hook is in place. */
    private static boolean core;

    private Hooks() {
    }

    /** Checks every core hook once; false switches JEI/EMI Optimizations off for the run. */
    static boolean check() {
        if (checked) {
            return core;
        }
        // Set before the checks run, so a call after one that threw returns false without checking
        // again.
        checked = true;
        ClassLoader loader = Hooks.class.getClassLoader();
        // The feature checks run first, even when a core hook is missing, so one run logs every
        // problem and each feature is switched off on its own.
        CreativeTabs.checkHooks();
        for (String p : HookCheck.problems(loader, HookCheck.FRAME)) {
            JeiOptimizations.log.line("hook check (frames): " + p
                + "; the work runs from the client tick");
        }
        for (String p : HookCheck.problems(loader, HookCheck.SORTING)) {
            JeiOptimizations.log.line("hook check (category order): " + p
                + "; JEI checks its categories its own way");
        }
        List<String> lookups = HookCheck.problems(loader, HookCheck.LOOKUPS);
        for (String p : lookups) {
            JeiOptimizations.log.line("hook check (R/U slot ids): " + p
                + "; R/U works out every slot's ids its own way");
        }
        // R/U slot ids also need JEI's focus layout to match.
        SlotIds.available = lookups.isEmpty()
            && JeiLayout.focusMatches();
        List<String> uids = HookCheck.problems(loader, HookCheck.UIDS);
        // No known uid layout for the running JEI counts as a problem too.
        if (JeiLayout.uids() == 0) {
            // Adds to the list problems returned, so that list must accept additions.
            uids.add("JEI's recipe index takes ingredient ids in a way this mod does not know");
        }
        // Ingredient id problems are only logged here; nothing is switched off for them.
        if (!uids.isEmpty()) {
            for (String p : uids) {
                JeiOptimizations.log.line("hook check (ingredient ids): " + p);
            }
            JeiOptimizations.log.line(
                "ingredient ids for JEI's recipe index are worked out on the client thread for this run");
        }
        List<String> search = HookCheck.problems(loader, HookCheck.SEARCH);
        if (!search.isEmpty()) {
            SearchBuild.available = false;
            for (String p : search) {
                JeiOptimizations.log.line("hook check (search index): " + p);
            }
            JeiOptimizations.log.line(
                "the search index stays with JEI at the join for this run");
        }
        // A problem in either recipe hook group leaves the recipes with JEI.
        List<String> recipes = new ArrayList<>(HookCheck.problems(loader, HookCheck.PRECOMPUTE));
        // Copied into a new list first, so the PRECOMPUTE list returned by problems is left as it
        // was.
        recipes.addAll(HookCheck.problems(loader, HookCheck.INGREDIENTS));
        if (!recipes.isEmpty()) {
            Load.recipesDeferrable = false;
            for (String p : recipes) {
                JeiOptimizations.log.line("hook check (recipes): " + p);
            }
            JeiOptimizations.log.line(
                "recipes stay with JEI at the join for this run");
        }
        List<String> problems = HookCheck.problems(loader, HookCheck.CORE);
        if (!problems.isEmpty()) {
            // Feature flags already switched off above stay off.
            JeiOptimizations.active = false;
            for (String p : problems) {
                JeiOptimizations.log.line("hook check: " + p);
            }
            JeiOptimizations.LOG.warn(
                "JEI/EMI Optimizations is off for this run: {} of its JEI hooks did not apply to JEI {} (first: {})",
                problems.size(), JeiOptimizations.jeiVersion, problems.get(0));
            // Returns before the overlaps are logged, leaving core false.
            return false;
        }
        JeiOptimizations.log.line("hook check: every core hook is in place");
        // Notes the methods other mods change as well
        for (Map.Entry<String, Set<String>> o
            : HookCheck.overlaps().entrySet()) {
            JeiOptimizations.log.line(
                "other mods also change " + o.getKey() + ": " + o.getValue());
        }
        // Set only after every core hook is confirmed, so a later call returns true.
        core = true;
        return true;
    }
}

package net.milelor.jeioptimizations.jei;

import java.util.ArrayList;
import java.util.List;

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
        checked = true;
        ClassLoader loader = Hooks.class.getClassLoader();
        // The feature checks run first, even when a core hook is missing, so one run logs every
        // problem and each feature is switched off on its own.
        net.milelor.jeioptimizations.client.CreativeTabs.checkHooks();
        for (String p : net.milelor.jeioptimizations.compat.HookCheck.problems(loader, "frame")) {
            net.milelor.jeioptimizations.JeiOptimizations.log.line("hook check (frames): " + p
                + "; the work runs from the client tick");
        }
        for (String p : net.milelor.jeioptimizations.compat.HookCheck.problems(loader, "sorting")) {
            net.milelor.jeioptimizations.JeiOptimizations.log.line("hook check (category order): " + p
                + "; JEI checks its categories its own way");
        }
        List<String> lookups = net.milelor.jeioptimizations.compat.HookCheck.problems(loader, "lookups");
        for (String p : lookups) {
            net.milelor.jeioptimizations.JeiOptimizations.log.line("hook check (R/U slot ids): " + p
                + "; R/U works out every slot's ids its own way");
        }
        // R/U slot ids also need JEI's focus layout to match.
        net.milelor.jeioptimizations.jei.SlotIds.available = lookups.isEmpty()
            && net.milelor.jeioptimizations.compat.JeiLayout.focusMatches();
        List<String> uids = net.milelor.jeioptimizations.compat.HookCheck.problems(loader, "uids");
        // No known uid layout for the running JEI counts as a problem too.
        if (net.milelor.jeioptimizations.compat.JeiLayout.uids() == 0) {
            uids.add("JEI's recipe index takes ingredient ids in a way this mod does not know");
        }
        if (!uids.isEmpty()) {
            for (String p : uids) {
                net.milelor.jeioptimizations.JeiOptimizations.log.line("hook check (ingredient ids): " + p);
            }
            net.milelor.jeioptimizations.JeiOptimizations.log.line(
                "ingredient ids for JEI's recipe index are worked out on the client thread for this run");
        }
        List<String> search = net.milelor.jeioptimizations.compat.HookCheck.problems(loader, "search");
        if (!search.isEmpty()) {
            net.milelor.jeioptimizations.jei.SearchBuild.available = false;
            for (String p : search) {
                net.milelor.jeioptimizations.JeiOptimizations.log.line("hook check (search index): " + p);
            }
            net.milelor.jeioptimizations.JeiOptimizations.log.line(
                "the search index stays with JEI at the join for this run");
        }
        // A problem in either recipe hook group leaves the recipes with JEI.
        List<String> recipes = new ArrayList<>(net.milelor.jeioptimizations.compat.HookCheck.problems(loader, "precompute"));
        recipes.addAll(net.milelor.jeioptimizations.compat.HookCheck.problems(loader, "ingredients"));
        if (!recipes.isEmpty()) {
            net.milelor.jeioptimizations.jei.Load.recipesDeferrable = false;
            for (String p : recipes) {
                net.milelor.jeioptimizations.JeiOptimizations.log.line("hook check (recipes): " + p);
            }
            net.milelor.jeioptimizations.JeiOptimizations.log.line(
                "recipes stay with JEI at the join for this run");
        }
        List<String> problems = net.milelor.jeioptimizations.compat.HookCheck.problems(loader, "");
        if (!problems.isEmpty()) {
            net.milelor.jeioptimizations.JeiOptimizations.active = false;
            for (String p : problems) {
                net.milelor.jeioptimizations.JeiOptimizations.log.line("hook check: " + p);
            }
            net.milelor.jeioptimizations.JeiOptimizations.LOG.warn(
                "JEI/EMI Optimizations is off for this run: {} of its JEI hooks did not apply to JEI {} (first: {})",
                problems.size(), net.milelor.jeioptimizations.JeiOptimizations.jeiVersion, problems.get(0));
            return false;
        }
        net.milelor.jeioptimizations.JeiOptimizations.log.line("hook check: every core hook is in place");
        // Notes the methods other mods change as well
        for (java.util.Map.Entry<String, java.util.Set<String>> o
            : net.milelor.jeioptimizations.compat.HookCheck.overlaps().entrySet()) {
            net.milelor.jeioptimizations.JeiOptimizations.log.line(
                "other mods also change " + o.getKey() + ": " + o.getValue());
        }
        core = true;
        return true;
    }
}

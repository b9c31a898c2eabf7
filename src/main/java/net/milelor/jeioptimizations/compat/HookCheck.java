package net.milelor.jeioptimizations.compat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Keeps track of which JEI classes this mod expected to patch and which hooks actually landed,
 * so that the report can say plainly which feature lost its work.
 */
public final class HookCheck implements IMixinConfigPlugin {

    /**
     * Target class name in dotted form, mapped to the mixins accepted for it.
     */
    private static final Map<String, Set<String>> EXPECTED = new ConcurrentHashMap<>();
    /**
     * Entries are key(mixin, target) for each mixin that reached postApply.
     */
    private static final Set<String> APPLIED = ConcurrentHashMap.newKeySet();
    // Hooks that were left out or found no target, keyed by mixin and target.
    private static final Map<String, String> MISSED = new ConcurrentHashMap<>();

    // Which feature the hook belongs to, so the report can assign a health line to each.
    public static final String CORE = "";
    public static final String SEARCH = "search";
    public static final String PRECOMPUTE = "precompute";
    public static final String INGREDIENTS = "ingredients";
    public static final String CREATIVE = "creative";
    public static final String UIDS = "uids";
    public static final String FRAME = "frame";
    public static final String SORTING = "sorting";
    public static final String LOOKUPS = "lookups";

    /**
     * What currently keeps {@code feature} from working, or empty when nothing was found wrong. Checks
     * JEI's layout first, then every expected mixin of the feature that was not applied, then the
     * hook-level misses recorded so far.
     */
    public static List<String> problems(ClassLoader loader, String feature) {
        var out = new ArrayList<String>();
        if (feature.equals(SEARCH) && !JeiLayout.search()) {
            out.add("JEI's search classes are not laid out as this mod knows them; its search mixins were not applied");
            return out;
        }
        if (feature.equals(PRECOMPUTE) && JeiLayout.supplierArgs() == 0) {
            out.add("JEI's addRecipe does not make its ingredient supplier the way this mod knows; its recipe mixins were not applied");
            return out;
        }
        // This shape is handled by rewriting the call in preApply and postApply, not by a supplier
        // mixin, so loading the class must happen before supplierBridged() is asked.
        if (feature.equals(PRECOMPUTE) && JeiLayout.supplierArgs() == JeiLayout.BRIDGE) {
            try {
                // Loading the class lets the supplier bridge run before it is checked below.
                Class.forName("mezz.jei.library.recipes.RecipeManagerInternal", false, loader);
            } catch (ClassNotFoundException | LinkageError ignored) {
                // Absent; the bridge check below reports it.
            }
            if (!JeiLayout.supplierBridged()) {
                out.add("JEI's addRecipe call to its supplier helper could not be rewritten: " + JeiLayout.bridgeNote());
                return out;
            }
        }
        // Other call shapes need one of the supplier mixins to have been chosen.
        if (feature.equals(PRECOMPUTE) && JeiLayout.supplierArgs() != JeiLayout.BRIDGE
                && !supplierHookChosen(EXPECTED.get("mezz.jei.library.recipes.RecipeManagerInternal"))) {
            out.add("no supplier hook of this build fits JEI's addRecipe (call shape " + JeiLayout.supplierArgs() + ")");
            return out;
        }
        if (feature.equals(PRECOMPUTE)) {
            for (String cache : CRAFTING_CACHES) load(cache, loader);
            load(BREWING_CACHE, loader);
            // Either crafting cache being guarded is enough. GUARDED is filled in postApply, which
            // is why both caches are loaded just above.
            if (!GUARDED.contains(CRAFTING_CACHES[0]) && !GUARDED.contains(CRAFTING_CACHES[1])) {
                out.add("JEI's crafting extension cache is not where this mod guards it for the recipe pool's threads");
                return out;
            }
        }

        // With nothing recorded there is nothing to compare against. Only the core line reports
        // it, so the message appears once.
        if (EXPECTED.isEmpty()) {
            if (feature.equals(CORE)) out.add("the hook check saw no mixins at all");
            return out;
        }

        for (var e : EXPECTED.entrySet()) {
            for (String mixin : e.getValue()) {
                // Skips mixins of other features and those already applied.
                if (!feature(mixin).equals(feature) || APPLIED.contains(key(mixin, e.getKey()))) continue;
                try {
                    // Loading without initializing still runs the class transformer, so applied
                    // mixins are recorded before the check below.
                    Class.forName(e.getKey(), false, loader);
                    // It is there and should have been patched; loading it applies any pending mixins.
                } catch (ClassNotFoundException | LinkageError ex) {
                    // Cache guard targets may be absent, and that is not a problem. Any other
                    // missing class adds both a missing line and a not-applied line.
                    if (guard(mixin)) continue; // cache guards target classes that may be absent
                    out.add(e.getKey() + " is missing (" + ex + ")");
                }
                if (!APPLIED.contains(key(mixin, e.getKey()))) {
                    out.add(simple(mixin) + " was not applied to " + e.getKey());
                }
            }
        }

        // Hook-level misses recorded during mixin selection and application.
        for (var m : MISSED.entrySet()) {
            if (feature(m.getKey()).equals(feature)) out.add(m.getValue());
        }
        return out;
    }

    /** Other mods' mixins merged into the same hooks as this mod's, by target method. */
    private static final Map<String, Set<String>> OVERLAPS = new ConcurrentHashMap<>();

    /** Other mods' mixins found alongside this mod's hooks, by target method. */
    public static Map<String, Set<String>> overlaps() {
        // Returns the live map, so callers see overlaps recorded later.
        return OVERLAPS;
    }

    /** Whether one of the supplier mixins was selected for the target. */
    static boolean supplierHookChosen(Set<String> mixins) {
        if (mixins == null) return false;
        for (String mixin : mixins) {
            if (mixin.contains(".mixin.precompute.Supplier")) return true;
        }
        return false;
    }

    /** Which feature a mixin (or a key naming it) belongs to, judged by its package. */
    private static String feature(String mixinOrKey) {
        if (mixinOrKey.contains(".mixin.search.")) return SEARCH;
        if (mixinOrKey.contains(".mixin.precompute.")) return PRECOMPUTE;
        if (mixinOrKey.contains(".mixin.ingredients.")) return INGREDIENTS;
        if (mixinOrKey.contains(".mixin.creative.")) return CREATIVE;
        if (mixinOrKey.contains(".mixin.uids.")) return UIDS;
        if (mixinOrKey.contains(".mixin.frame.")) return FRAME;
        if (mixinOrKey.contains(".mixin.sorting.")) return SORTING;
        if (mixinOrKey.contains(".mixin.lookups.")) return LOOKUPS;
        // Names outside every known mixin package are reported under the core line.
        return CORE;
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String target, String mixinClassName) {
        // Decides each mixin from JEI's layout and records what every target is expected to receive.
        String targetClassName = target.replace('/', '.');

        // Only JEI targets depend on JEI being present; other targets pass through.
        if (targetClassName.startsWith("mezz.jei.") && !JeiLayout.jei()) return false;

        // A JEI without the search classes leaves nothing here that applies cleanly; skip them all
        // quietly. The report says this once, as a single fact.
        String feature = feature(mixinClassName);
        if (feature.equals(SEARCH) && !JeiLayout.search()) return false;
        // The factory and direct filter mixins exclude each other; JeiLayout tells which shape this JEI has.
        if (mixinClassName.endsWith(".IngredientFilterFactoryMixin") && !JeiLayout.searchFactory()) return false;
        if (mixinClassName.endsWith(".IngredientFilterDirectMixin") && JeiLayout.searchFactory()) return false;

        // Category sorting applies only when JEI's sorter has the shape this mod knows.
        if (feature.equals(SORTING) && !JeiLayout.categorySorting()) return false;

        // The recipe helper mixin needs JEI's firework dye code; the other lookups need focus matching.
        if (feature.equals(LOOKUPS)) {
            if (mixinClassName.endsWith("RecipeHelperMixin")) {
                if (!JeiLayout.fireworkDyes(targetClassName)) return false;
            } else if (!JeiLayout.focusMatches()) {
                return false;
            }
        }

        // Each UID mixin fits one of the known recipe map layouts.
        if (feature.equals(UIDS)) {
            // uids() reports the recipe map layout; each mixin fits exactly one value.
            if (mixinClassName.endsWith(".RecipeMapMixin") && JeiLayout.uids() != 1) return false;
            if (mixinClassName.endsWith(".RecipeMapIndexMixin") && JeiLayout.uids() != 2) return false;
        }

        // Each supplier mixin fits exactly one addRecipe call shape.
        if (feature.equals(PRECOMPUTE)
                || feature.equals(INGREDIENTS)) JeiLayout.ingredientViews();
        if (feature.equals(PRECOMPUTE)) {
            int args = JeiLayout.supplierArgs();
            // Each supplier mixin is kept only for its own call shape, so at most one of them is
            // expected.
            if (mixinClassName.endsWith(".SupplierMixin") && args != 3) return false;
            if (mixinClassName.endsWith(".SupplierRolesMixin") && args != 4) return false;
            if (mixinClassName.endsWith(".SupplierContextMixin") && args != JeiLayout.CONTEXT) return false;
            if (mixinClassName.endsWith(".SupplierContextNoRolesMixin") && args != JeiLayout.CONTEXT_NO_ROLES) return false;
        }

        // Leave out mixins whose handlers would find the slot of 'this' reused in this JEI build.
        if (targetClassName.startsWith("mezz.jei.")) {
            List<String> clobbered = JeiLayout.clobbered(mixinClassName, targetClassName);
            if (!clobbered.isEmpty()) {
                // Recorded in MISSED because a left-out mixin never reaches EXPECTED and would
                // otherwise go unreported. The key still starts with the mixin name, so feature()
                // can place it.
                MISSED.put(key(mixinClassName, targetClassName) + "#slot0",
                        simple(mixinClassName) + " left out: " + clobbered
                                + " reuse the slot of 'this' in this JEI build");
                return false;
            }
        }

        // Only accepted mixins are expected. A mixin rejected above for a layout mismatch is never
        // reported as not applied.
        EXPECTED.computeIfAbsent(targetClassName, t -> ConcurrentHashMap.newKeySet()).add(mixinClassName);
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // No extra mixins are added beyond those in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        if (targetClassName.equals("mezz.jei.library.recipes.RecipeManagerInternal")) {
            // Runs before each mixin applied to this class, so bridgeSupplier() must tolerate
            // being called repeatedly on the same class.
            JeiLayout.bridgeSupplier(targetClass);
        }
    }

    @Override
    public void postApply(String target, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        String targetClassName = target.replace('/', '.');
        if (targetClassName.equals("mezz.jei.library.recipes.RecipeManagerInternal")) {
            // Rewrite the supplier call again now that the mixin is in.
            JeiLayout.bridgeSupplier(targetClass);
        }
        String key = key(mixinClassName, targetClassName);
        APPLIED.add(key);
        // A landed cache guard marks its target, which problems() checks for the precompute
        // feature.
        if (guard(mixinClassName)) GUARDED.add(targetClassName);

        for (MethodNode m : mixinInfo.getClassNode(0).methods) {
            String kind = kind(m);
            if (kind == null) continue;
            // Accessors and invokers add members and are never called by the target, so they are
            // checked by declaration; other handlers count as landed once some target method calls
            // them.
            boolean landed = kind.equals("accessor") ? accessorLanded(targetClass, m) : calls(targetClass, m.name);
            if (!landed) {
                // Keyed per handler, so several misses from one mixin stay separate, and feature()
                // still reads the mixin package from the key.
                MISSED.put(key + "#" + m.name,
                        simple(mixinClassName) + ": " + kind + " " + m.name + " found no target in " + targetClassName);
            } else if (!kind.equals("accessor")) {
                noteOverlaps(targetClass, simple(targetClassName), m.name);
            }
        }
    }

    /**
     * Records other mods' mixins merged into the methods that call this handler, or into the
     * same-class methods those call.
     */
    private static void noteOverlaps(ClassNode target, String targetName, String handler) {
        // Merged handlers can be renamed, keeping the handler name after a '$', so both forms
        // count as a call.
        String suffix = "$" + handler;
        for (MethodNode m : target.methods) {
            if (!callsNamed(m, target.name, handler, suffix)) continue;
            Set<String> foreign = new TreeSet<>();
            String own = mergedFrom(m);
            // The calling method may itself have been merged in by another mod's mixin.
            if (own != null && !own.startsWith(OURS)) foreign.add(own);
            for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                // Only calls to methods of the same class are followed, one level deep, to catch
                // foreign code merged into helpers this method calls.
                if (!(insn instanceof MethodInsnNode call) || !call.owner.equals(target.name)) continue;
                for (MethodNode callee : target.methods) {
                    if (!callee.name.equals(call.name) || !callee.desc.equals(call.desc)) continue;
                    String from = mergedFrom(callee);
                    if (from != null && !from.startsWith(OURS)) foreign.add(from);
                }
            }
            // Keyed by simple target name and method, e.g. "RecipeManagerInternal.addRecipe".
            if (!foreign.isEmpty()) OVERLAPS.computeIfAbsent(targetName + "." + m.name,
                    k -> ConcurrentHashMap.newKeySet()).addAll(foreign);
        }
    }

    /** Whether the method calls the handler, or a method named with the suffix {@code $handler}, in its own class. */
    private static boolean callsNamed(MethodNode m, String owner, String handler, String suffix) {
        for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode call && call.owner.equals(owner)
                    && (call.name.equals(handler) || call.name.endsWith(suffix))) return true;
        }
        return false;
    }

    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";
    private static final String OURS = "net.milelor.jeioptimizations.";

    /** The mixin a method was merged from, whichever annotation retention Mixin used. */
    static String mergedFrom(MethodNode m) {
        String from = mergedFrom(m.visibleAnnotations);
        return from != null ? from : mergedFrom(m.invisibleAnnotations);
    }

    private static String mergedFrom(List<AnnotationNode> annotations) {
        if (annotations == null) return null;
        for (AnnotationNode a : annotations) {
            if (!MERGED.equals(a.desc) || a.values == null) continue;
            // ASM stores annotation values as alternating name and value entries; the i + 1 bound
            // skips a trailing name with no value.
            for (int i = 0; i + 1 < a.values.size(); i += 2) {
                if ("mixin".equals(a.values.get(i))) return String.valueOf(a.values.get(i + 1));
            }
        }
        return null;
    }

    /** The mixin flavour a handler uses, or null when it is plain Java rather than a handler. */
    private static String kind(MethodNode m) {
        String kind = kind(m.visibleAnnotations);
        return kind != null ? kind : kind(m.invisibleAnnotations);
    }

    private static String kind(List<AnnotationNode> annotations) {
        if (annotations == null) return null;
        for (AnnotationNode a : annotations) {
            switch (a.desc) {
                case "Lorg/spongepowered/asm/mixin/injection/Inject;" -> { return "inject"; }
                case "Lorg/spongepowered/asm/mixin/injection/Redirect;" -> { return "redirect"; }
                case "Lorg/spongepowered/asm/mixin/injection/ModifyArg;" -> { return "modify-arg"; }
                case "Lorg/spongepowered/asm/mixin/gen/Accessor;",
                     "Lorg/spongepowered/asm/mixin/gen/Invoker;" -> { return "accessor"; }
                default -> {}
            }
        }
        return null;
    }

    /**
     * Whether any method of the target calls the handler, either under its own name or under a
     * merged name ending in {@code $handler}.
     */
    static boolean calls(ClassNode target, String handler) {
        String suffix = "$" + handler;
        for (MethodNode m : target.methods) {
            if (callsNamed(m, target.name, handler, suffix)) return true;
        }
        return false;
    }

    /**
     * Instance accessors land as methods of their own name; static ones must find the method or
     * field named in their annotation.
     */
    static boolean accessorLanded(ClassNode target, MethodNode accessor) {
        // A static accessor's own name need not appear in the target, so the member named in its
        // annotation is looked for instead; with no value it counts as missing.
        if ((accessor.access & Opcodes.ACC_STATIC) == 0) return declares(target, accessor.name);
        String member = annotationValue(accessor);
        if (member == null) return false;
        // The annotation value may name either a method or a field.
        if (declares(target, member)) return true;
        for (FieldNode f : target.fields) {
            if (f.name.equals(member)) return true;
        }
        return false;
    }

    private static String annotationValue(MethodNode m) {
        for (var list : Arrays.asList(m.visibleAnnotations, m.invisibleAnnotations)) {
            if (list == null) continue;
            for (var a : list) {
                if (!a.desc.startsWith("Lorg/spongepowered/asm/mixin/gen/") || a.values == null) continue;
                for (int i = 0; i + 1 < a.values.size(); i += 2) {
                    if ("value".equals(a.values.get(i))) return String.valueOf(a.values.get(i + 1));
                }
            }
        }
        return null;
    }

    /** Whether the target declares a method of that name. */
    static boolean declares(ClassNode target, String method) {
        // Matches by name only, so any overload counts.
        for (MethodNode m : target.methods) if (m.name.equals(method)) return true;
        return false;
    }

    static boolean declares(ClassNode target, String method, String desc) {
        for (MethodNode m : target.methods) if (m.name.equals(method) && m.desc.equals(desc)) return true;
        return false;
    }

    // JEI's extension caches that the precompute cache mixins guard.
    private static final String[] CRAFTING_CACHES =
            {"mezz.jei.library.recipes.ExtendableRecipeCategoryHelper", "mezz.jei.library.recipes.CraftingExtensionHelper"};
    private static final String BREWING_CACHE = "mezz.jei.common.recipes.BrewingExtensionHelper";

    // Precompute cache mixins guard JEI's caches for the recipe pool's threads.
    private static boolean guard(String mixinClassName) {
        // For example, a name ending in ".mixin.precompute.FooCacheMixin" is a guard; a CacheMixin
        // in another feature's package is not.
        return mixinClassName.endsWith("CacheMixin") && feature(mixinClassName).equals(PRECOMPUTE);
    }

    private static final Set<String> GUARDED = ConcurrentHashMap.newKeySet();

    /** Loads a class if it is present, so its mixins get applied. */
    private static void load(String name, ClassLoader loader) {
        // Absent or broken classes are ignored here. The checks that follow report the
        // consequences.
        try { Class.forName(name, false, loader); } catch (ClassNotFoundException | LinkageError ignored) {}
    }

    private static String key(String mixin, String target) {
        // For example, "x.mixin.search.FooMixin in mezz.jei.Bar". The mixin name comes first, so
        // feature() reads the key like a mixin name.
        return mixin + " in " + target;
    }

    private static String simple(String className) {
        // With no dot, lastIndexOf gives -1 and the whole name is returned. For example, "a.b.C"
        // becomes "C".
        return className.substring(className.lastIndexOf('.') + 1);
    }
}

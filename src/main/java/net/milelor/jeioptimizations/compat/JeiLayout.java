package net.milelor.jeioptimizations.compat;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.spongepowered.asm.service.MixinService;

/**
 * Structural tests against the JEI classes the mixins target. Each one looks at the
 * class file's members or method bodies rather than at version numbers.
 *
 * <p>Each answer is computed once and cached for the rest of the run.
 */
public final class JeiLayout {

    // Cached answers; null until first asked.
    private static volatile Boolean searchLayout;
    /**
     * Zero is cached too and means the layout is unknown; it is not retried later in the run.
     */
    private static volatile Integer supplierArgs;
    private static volatile Integer uidLayout;
    private static volatile Boolean ingredientViews;
    private static volatile String viewsError;

    /** Why {@link #supplierBridged} is or is not on, for the report. */
    private static volatile String bridgeNote = "RecipeManagerInternal was not seen while the mixins were applied";

    /**
     * Supplier layout codes returned by {@link #supplierArgsOf} beside the plain
     * argument counts 3 and 4.
     */
    static final int BRIDGE = 5;  // a three-argument supplier call with a different return type
    static final int CONTEXT = 6; // takes the internal ingredient manager, a context and the role set
    static final int CONTEXT_NO_ROLES = 7;
    /** The bridge was actually emitted, not merely possible. */
    private static volatile boolean bridged;

    private JeiLayout() {
    }

    private static final String BRIDGE_DESC =
        "(Ljava/lang/Object;Lmezz/jei/api/recipe/category/IRecipeCategory;Lmezz/jei/api/runtime/IIngredientManager;)Ljava/lang/Object;";

    // Shared by supplierArgsOf, which classifies the supplier calls, and by rewrite,
    // which replaces them.
    private static final String SUPPLIER_3_ARGS =
        "(Ljava/lang/Object;Lmezz/jei/api/recipe/category/IRecipeCategory;Lmezz/jei/api/runtime/IIngredientManager;)L";
    private static final String TYPED_UID =
        "(Lmezz/jei/api/ingredients/ITypedIngredient;Lmezz/jei/api/ingredients/subtypes/UidContext;)Ljava/lang/Object;";

    /** Whether the supplier calls were rewritten to the bridge. */
    public static boolean supplierBridged() {
        return bridged;
    }

    /**
     * Replaces the supplier calls of the {@link #BRIDGE} layout with Precompute's
     * bridge, when ingredient views are available; otherwise records why not.
     */
    static void bridgeSupplier(ClassNode manager) {
        // Once a rewrite has succeeded, a later call with the same or another node neither
        // rewrites again nor replaces the note.
        if (bridged) {
            return;
        }
        // The layout comes from the node being transformed, not from the raw read that
        // supplierArgs() uses and caches.
        int args = supplierArgsOf(manager);
        boolean views = ingredientViews();
        if (args == BRIDGE && views) {
            int rewritten = rewrite(manager);
            // A note is kept even when no call was rewritten, but bridged stays false, so a later
            // call may still try.
            bridged = rewritten > 0;
            bridgeNote = rewritten + " calls rewritten";
        } else {
            bridgeNote = "the class had supplier layout " + args + ", ingredient copies "
                + (views ? "possible"
                : "not possible" + (viewsError != null ? " (" + viewsError + ")" : ""));
        }
    }

    /** Why the bridge is or is not in, for the report. */
    static String bridgeNote() {
        return bridgeNote;
    }

    static int rewrite(ClassNode manager) {
        int rewritten = 0;
        for (MethodNode m : manager.methods) {
            if (!m.name.equals("addRecipe")) {
                continue;
            }
            for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (!(insn instanceof MethodInsnNode call) || !isOtherSupplierCall(call)) {
                    continue;
                }
                // the internal name of the type the replaced call returned, cast back after the bridge
                String returned = call.desc.substring(call.desc.indexOf(')') + 2, call.desc.length() - 1);
                MethodInsnNode bridge = new MethodInsnNode(Opcodes.INVOKESTATIC,
                    "net/milelor/jeioptimizations/jei/Precompute", "bridge",
                    BRIDGE_DESC, false);
                // The bridge is declared to return Object. The CHECKCAST inserted right after it
                // restores the type that the following instructions of addRecipe expect.
                m.instructions.set(call, bridge);
                m.instructions.insert(bridge, new TypeInsnNode(Opcodes.CHECKCAST, returned));
                // ASM's set() unlinks the replaced node, so iteration resumes from the bridge. Its
                // next node is the new cast, which the supplier test skips.
                insn = bridge;
                rewritten++;
            }
        }
        return rewritten;
    }

    /** A static three-argument getIngredientSupplier call returning something other
        than {@code RecipeIngredientSupplier}. */
    private static boolean isOtherSupplierCall(MethodInsnNode call) {
        // SUPPLIER_3_ARGS ends in ")L", so only object returns match. Excluding the exact
        // SUPPLIER_3 keeps the plain three-argument layout from being bridged.
        return call.getOpcode() == Opcodes.INVOKESTATIC
            && call.owner.equals("mezz/jei/library/util/IngredientSupplierHelper")
            && call.name.equals("getIngredientSupplier")
            && call.desc.startsWith(SUPPLIER_3_ARGS)
            && !call.desc.equals(SUPPLIER_3);
    }

    private static final String SUPPLIER_3 =
        "(Ljava/lang/Object;Lmezz/jei/api/recipe/category/IRecipeCategory;Lmezz/jei/api/runtime/IIngredientManager;)Lmezz/jei/library/ingredients/RecipeIngredientSupplier;";
    private static final String SUPPLIER_4 =
        "(Ljava/lang/Object;Lmezz/jei/api/recipe/category/IRecipeCategory;Lmezz/jei/api/runtime/IIngredientManager;Ljava/util/Set;)Lmezz/jei/library/ingredients/RecipeIngredientSupplier;";
    // internal ingredient manager, a context object and the role set
    private static final String SUPPLIER_CONTEXT_START =
        "(Ljava/lang/Object;Lmezz/jei/api/recipe/category/IRecipeCategory;Lmezz/jei/library/ingredients/IIngredientManagerInternal;L";
    private static final String SUPPLIER_CONTEXT_END =
        ";Ljava/util/Set;)Lmezz/jei/library/ingredients/RecipeIngredientSupplier;";
    // internal ingredient manager and a context object, without the role set
    private static final String SUPPLIER_CONTEXT_ONLY_END =
        ";)Lmezz/jei/library/ingredients/RecipeIngredientSupplier;";

    /** Whether the supplier call takes the role set as its fourth argument. */
    public static boolean supplierWithRoles() {
        // Only the plain four-argument layout counts here. CONTEXT also takes the role set but is
        // reported as false.
        return supplierArgs() == 4;
    }

    static int supplierArgs() {
        Integer known = supplierArgs;
        if (known != null) {
            return known;
        }
        int args;
        try {
            args = supplierArgsOf(raw("mezz.jei.library.recipes.RecipeManagerInternal"));
        } catch (Exception | LinkageError e) {
            // Any failure to read caches 0 for the rest of the run.
            args = 0; // unreadable: layout unknown
        }
        supplierArgs = args;
        return args;
    }

    /**
     * Whether {@code IngredientManager} declares the ingredient list getters and the
     * runtime add/remove methods.
     */
    static boolean ingredientViews() {
        Boolean known = ingredientViews;
        if (known != null) {
            return known;
        }
        boolean ok;
        try {
            ClassNode m = raw("mezz.jei.library.ingredients.IngredientManager");
            ok = HookCheck.declares(m, "getAllTypedIngredients")
                && HookCheck.declares(m, "getAllIngredients")
                && HookCheck.declares(m, "addIngredientsAtRuntime")
                && HookCheck.declares(m, "removeIngredientsAtRuntime");
        } catch (Exception | LinkageError e) {
            ok = false;
            // This text is only used to explain a missing bridge in bridgeNote.
            viewsError = e.toString();
        }
        ingredientViews = ok;
        return ok;
    }

    /**
     * The layout of the getIngredientSupplier call in {@code addRecipe}: 3 or 4
     * arguments, {@link #CONTEXT}, {@link #CONTEXT_NO_ROLES}, {@link #BRIDGE}, or 0
     * when none was found.
     */
    static int supplierArgsOf(ClassNode manager) {
        int args = 0;
        for (MethodNode m : manager.methods) {
            if (!m.name.equals("addRecipe")) {
                continue;
            }
            for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn instanceof MethodInsnNode call
                    && call.owner.equals("mezz/jei/library/util/IngredientSupplierHelper")
                    && call.name.equals("getIngredientSupplier")) {
                    // A later matching call overwrites an earlier one, so the last match across
                    // all addRecipe overloads decides.
                    if (call.desc.equals(SUPPLIER_3)) {
                        args = 3;
                    } else if (call.desc.equals(SUPPLIER_4)) {
                        args = 4;
                    } else if (call.desc.startsWith(SUPPLIER_CONTEXT_START)
                        && call.desc.endsWith(SUPPLIER_CONTEXT_END)) {
                        args = CONTEXT;
                    } else if (call.desc.startsWith(SUPPLIER_CONTEXT_START)
                        && call.desc.endsWith(SUPPLIER_CONTEXT_ONLY_END)) {
                        args = CONTEXT_NO_ROLES;
                    } else if (isOtherSupplierCall(call)) {
                        args = BRIDGE;
                    }
                }
            }
        }
        // This is 0 when there is no addRecipe or no call in it matches any layout.
        return args;
    }

    /**
     * 0 = unknown layout; 1 = {@code RecipeMap} declares {@code getIngredientUid}
     * with the expected logic; 2 = {@code addRecipeIngredient} calls the typed
     * {@code getUid} directly.
     */
    public static int uids() {
        Integer known = uidLayout;
        if (known != null) {
            return known;
        }
        int layout = 0;
        try {
            ClassNode map = raw("mezz.jei.library.recipes.collect.RecipeMap");
            if (HookCheck.declares(map, "getIngredientUid")) {
                // A getIngredientUid with different logic gives 0 without falling back to the
                // addRecipeIngredient test.
                layout = sameUidLogic(map) ? 1 : 0;
            } else {
                for (MethodNode m : map.methods) {
                    if (!m.name.equals("addRecipeIngredient")) {
                        continue;
                    }
                    for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                        // The call is matched by name and descriptor only; any owner counts.
                        if (insn instanceof MethodInsnNode call && call.name.equals("getUid")
                            && call.desc.equals(TYPED_UID)) {
                            layout = 2;
                        }
                    }
                }
            }
        } catch (Exception | LinkageError e) {
            layout = 0;
        }
        uidLayout = layout;
        return layout;
    }

    /**
     * Whether the first {@code getIngredientUid} calls hasSubtypes, getBase and the
     * untyped getUid, and reads the {@code Recipe} field.
     */
    private static boolean sameUidLogic(ClassNode map) {
        // Only the first method named getIngredientUid is examined; its answer is returned even if
        // other overloads exist.
        for (MethodNode m : map.methods) {
            if (!m.name.equals("getIngredientUid")) {
                continue;
            }
            boolean hasSubtypes = false;
            boolean base = false;
            boolean uid = false;
            boolean recipe = false;
            for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn instanceof MethodInsnNode call) {
                    String name = call.name;
                    if (name.equals("hasSubtypes")) {
                        hasSubtypes = true;
                    } else if (name.equals("getBase")) {
                        base = true;
                    } else if (name.equals("getUid") && call.desc
                        .equals("(Ljava/lang/Object;Lmezz/jei/api/ingredients/subtypes/UidContext;)Ljava/lang/Object;")) {
                        uid = true;
                    }
                } else if (insn instanceof FieldInsnNode field && field.name.equals("Recipe")) {
                    recipe = true;
                }
            }
            // All four must appear somewhere in the body, in any order.
            return hasSubtypes && base && uid && recipe;
        }
        return false;
    }

    /**
     * Whether {@code RecipeCategorySortingConfig} calls {@code ISortingConfig.isVisible}
     * from {@code isRecipeCategoryVisible} and {@code ISortingConfig.getComparator}
     * from {@code getComparator}. False when the class cannot be read.
     */
    static boolean categorySorting() {
        Boolean known = sortingLayout;
        if (known != null) {
            return known;
        }
        boolean ok;
        try {
            ClassNode config = raw("mezz.jei.library.config.RecipeCategorySortingConfig");
            // Both calls must be present. A missing method counts as no call.
            ok = callsIn(config, "isRecipeCategoryVisible",
                SORTING_CONFIG, "isVisible",
                "(Ljava/util/Collection;Ljava/lang/Object;)Z")
                && callsIn(config, "getComparator",
                SORTING_CONFIG, "getComparator",
                "(Ljava/util/Collection;)Ljava/util/Comparator;");
        } catch (Exception | LinkageError e) {
            ok = false;
        }
        sortingLayout = ok;
        return ok;
    }

    private static final String SORTING_CONFIG = "net/mezzdev/config/api/sorting/ISortingConfig";
    private static volatile Boolean sortingLayout;

    /**
     * Whether {@code DisplayIngredientAcceptor} declares the five-argument
     * {@code getMatches} and that method calls {@code ITypedIngredient.cast} and the
     * typed {@code IIngredientHelper.getUid}.
     */
    public static boolean focusMatches() {
        Boolean known = focusMatchLayout;
        if (known != null) {
            return known;
        }
        boolean ok;
        try {
            ClassNode acceptor = raw("mezz.jei.library.ingredients.DisplayIngredientAcceptor");
            ok = HookCheck.declares(acceptor, "getMatches",
                    "(Ljava/util/List;Lmezz/jei/api/recipe/IFocus;Lmezz/jei/api/ingredients/subtypes/UidContext;Lit/unimi/dsi/fastutil/ints/IntSet;Lmezz/jei/api/runtime/IIngredientManager;)Z")
                && callsIn(acceptor, "getMatches", "mezz/jei/api/ingredients/ITypedIngredient", "cast",
                    "(Lmezz/jei/api/ingredients/IIngredientType;)Lmezz/jei/api/ingredients/ITypedIngredient;")
                && callsIn(acceptor, "getMatches", "mezz/jei/api/ingredients/IIngredientHelper", "getUid",
                    TYPED_UID);
        } catch (Exception | LinkageError e) {
            ok = false;
        }
        focusMatchLayout = ok;
        return ok;
    }

    private static volatile Boolean focusMatchLayout;

    /**
     * Whether the platform helper has a static no-argument {@code getFireworkDyes}
     * and one of its lambdas contains an {@code instanceof} check. Not cached.
     */
    public static boolean fireworkDyes(String platformHelper) {
        // This is not cached because the answer depends on the class name passed in.
        try {
            boolean method = false;
            boolean byClass = false;
            for (MethodNode m : raw(platformHelper).methods) {
                // "()" only fixes zero arguments; any return type is accepted.
                if (m.name.equals("getFireworkDyes") && m.desc.startsWith("()") && (m.access & Opcodes.ACC_STATIC) != 0) {
                    method = true;
                }
                // javac names lambda bodies lambda$<enclosing method>$N, so this prefix picks the
                // lambdas written inside getFireworkDyes. The loop does not stop at the first
                // match because the method and its lambdas may appear in either order.
                if (!m.name.startsWith("lambda$getFireworkDyes")) {
                    continue;
                }
                for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                    if (insn.getOpcode() == Opcodes.INSTANCEOF) {
                        byClass = true;
                    }
                }
            }
            return method && byClass;
        } catch (Exception | LinkageError e) {
            return false;
        }
    }

    private static boolean callsIn(ClassNode node, String method, String owner, String name,
                                   String desc) {
        for (MethodNode m : node.methods) {
            if (!m.name.equals(method)) {
                continue;
            }
            for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn instanceof MethodInsnNode call
                    && call.owner.equals(owner)
                    && call.name.equals(name)
                    && call.desc.equals(desc)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the search classes have the expected shape: the {@code ElementSearch}
     * constructor and {@code PrefixInfo.getMode}, plus either the search factory with
     * {@code ElementSearchLowMem}, or the {@code IElementSearch.update} method with a
     * factory or a filter that constructs {@code ElementSearch} once.
     */
    static boolean search() {
        Boolean known = searchLayout;
        if (known != null) {
            return known;
        }
        boolean ok;
        try {
            boolean common = HookCheck.declares(raw("mezz.jei.gui.search.ElementSearch"),
                    "<init>", ELEMENT_SEARCH_INIT)
                && HookCheck.declares(raw("mezz.jei.common.search.PrefixInfo"), "getMode");
            // searchFactory() is cached, so evaluating it in both branches reads the class only
            // once.
            boolean older = searchFactory()
                && present("mezz.jei.gui.search.ElementSearchLowMem");
            boolean newer = HookCheck.declares(raw("mezz.jei.gui.search.IElementSearch"),
                    "update", ELEMENT_SEARCH_UPDATE)
                && (searchFactory() || constructsSearch(raw("mezz.jei.gui.ingredients.IngredientFilter")));
            // Any class that cannot be read throws into the catch, so a missing older-layout class
            // also fails the newer branch when it is evaluated in the same expression.
            ok = common && (older || newer);
        } catch (Exception | LinkageError e) {
            ok = false;
        }
        searchLayout = ok;
        return ok;
    }

    private static volatile Boolean factoryLayout;

    /**
     * Whether {@code IngredientFilter} declares {@code createElementSearch} taking the
     * client config, prefix parser, element list and ingredient manager and returning
     * an {@code IElementSearch}.
     */
    static boolean searchFactory() {
        Boolean known = factoryLayout;
        if (known != null) {
            return known;
        }
        boolean ok;
        try {
            ok = HookCheck.declares(raw("mezz.jei.gui.ingredients.IngredientFilter"),
                    "createElementSearch",
                    "(Lmezz/jei/common/config/IClientConfig;Lmezz/jei/gui/search/ElementPrefixParser;Ljava/util/List;Lmezz/jei/api/runtime/IIngredientManager;)Lmezz/jei/gui/search/IElementSearch;");
        } catch (Exception | LinkageError e) {
            ok = false;
        }
        factoryLayout = ok;
        return ok;
    }

    /**
     * The target methods that store into slot 0 while a non-HEAD injector of the
     * mixin targets them; see {@link SlotZero}. Empty when either class cannot be read.
     */
    static List<String> clobbered(String mixinClassName, String targetClassName) {
        try {
            // The mixin's bytes are read as a resource, which does not define or load the mixin
            // class.
            try (InputStream in = JeiLayout.class.getClassLoader()
                .getResourceAsStream(mixinClassName.replace('.', '/') + ".class")) {
                if (in == null) {
                    return Collections.emptyList();
                }
                ClassNode mixin = new ClassNode();
                // Only annotations and method headers of the mixin are needed; target bodies come
                // from raw().
                new ClassReader(in).accept(mixin, ClassReader.SKIP_CODE);
                return SlotZero.clobbered(mixin, raw(targetClassName));
            }
        } catch (Exception | LinkageError e) {
            // A failed read of the target also yields the empty list rather than an error.
            return Collections.emptyList();
        }
    }

    private static volatile Boolean jei;

    /** Whether JEI is present at all. */
    static boolean jei() {
        Boolean known = jei;
        if (known == null) {
            // Presence is decided by one startup class and cached after the first check.
            jei = known = present("mezz.jei.library.startup.JeiStarter");
        }
        return known;
    }

    /** Whether the class can be read. */
    private static boolean present(String name) {
        try {
            // The default read may return null instead of throwing; both count as absent.
            return raw(name) != null;
        } catch (Exception | LinkageError e) {
            return false;
        }
    }

    /**
     * Whether the first constructor of the filter constructs {@code ElementSearch}
     * exactly once.
     */
    private static boolean constructsSearch(ClassNode filter) {
        for (MethodNode m : filter.methods) {
            if (!m.name.equals("<init>")) {
                continue;
            }
            int built = 0;
            for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn instanceof MethodInsnNode call
                        && call.owner.equals("mezz/jei/gui/search/ElementSearch")
                        && call.name.equals("<init>")
                        && call.desc.equals(ELEMENT_SEARCH_INIT)) {
                    built++;
                }
            }
            // Only the first constructor is counted, and zero or two or more constructions give
            // false.
            return built == 1;
        }
        return false;
    }

    private static final String ELEMENT_SEARCH_INIT =
        "(Lmezz/jei/gui/search/ElementPrefixParser;Ljava/util/Collection;Lmezz/jei/api/runtime/IIngredientManager;)V";

    private static final String ELEMENT_SEARCH_UPDATE =
        "(Ljava/util/Collection;Ljava/util/Set;Ljava/util/Collection;)V";

    /**
     * Reads a class through the mixin service's bytecode provider, first without
     * running transformers and, if that gives nothing or fails, with the provider's
     * default read.
     */
    private static ClassNode raw(String name) throws Exception {
        try {
            // false asks for the class without running transformers, so the checks see JEI's own
            // bytecode.
            ClassNode node = MixinService.getService().getBytecodeProvider().getClassNode(name, false);
            if (node != null) {
                return node;
            }
        } catch (Exception | LinkageError e) {
            // fall through to the default read
        }
        // An exception here is not caught; every caller catches Exception and LinkageError itself.
        return MixinService.getService().getBytecodeProvider().getClassNode(name);
    }
}

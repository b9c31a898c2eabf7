/*
 * Builds small ASM class trees by hand and passes them to JeiLayout, SlotZero and HookCheck, so
 * their rules are checked on exact bytecode shapes. manager() puts one static call to
 * IngredientSupplierHelper.getIngredientSupplier, with a chosen descriptor, inside a
 * RecipeManagerInternal class. handler() builds a mixin method with an Inject annotation on start
 * at a chosen point. The tests check how a descriptor maps to a count or a named constant, how the
 * bridge rewrite replaces a call, which handlers SlotZero reports for a target that stores into
 * slot 0, and how a merged handler name is matched.
 */
package net.milelor.jeioptimizations.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/** The rules by which the hook check reads JEI's class files and judges where the mixins landed. */
class HookRulesTest {
    private static final String HELPER = "mezz/jei/library/util/IngredientSupplierHelper";
    /**
     * START and SUPPLIER are the fixed head and return of every descriptor built here. The manager
     * type and any extra parameters go between them.
     */
    private static final String START = "(Ljava/lang/Object;Lmezz/jei/api/recipe/category/IRecipeCategory;";
    private static final String SUPPLIER = ")Lmezz/jei/library/ingredients/RecipeIngredientSupplier;";

    /**
     * Only addRecipe's instruction list is filled, with exactly one supplier call, so the layout
     * code sees a single call to judge.
     */
    private static ClassNode manager(String supplierDesc) {
        ClassNode node = new ClassNode();
        node.name = "mezz/jei/library/recipes/RecipeManagerInternal";
        MethodNode addRecipe = new MethodNode(Opcodes.ACC_PRIVATE, "addRecipe", "()V", null, null);
        addRecipe.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HELPER, "getIngredientSupplier", supplierDesc));
        node.methods.add(addRecipe);
        return node;
    }

    @Test
    void eachSupplierCallShapeIsKnownByItsDescriptor() {
        String manager = "Lmezz/jei/api/runtime/IIngredientManager;";
        String internal = "Lmezz/jei/library/ingredients/IIngredientManagerInternal;";
        // Plain shapes give their parameter count: object, category and manager give 3, and an
        // added Set gives 4. The shapes with the internal manager and a ContextMap give named
        // constants instead.
        assertEquals(3, JeiLayout.supplierArgsOf(manager(START + manager + SUPPLIER)));
        assertEquals(4, JeiLayout.supplierArgsOf(manager(START + manager + "Ljava/util/Set;" + SUPPLIER)));
        assertEquals(JeiLayout.CONTEXT, JeiLayout.supplierArgsOf(
                manager(START + internal + "Lnet/minecraft/util/context/ContextMap;Ljava/util/Set;" + SUPPLIER)));
        assertEquals(JeiLayout.CONTEXT_NO_ROLES, JeiLayout.supplierArgsOf(
                manager(START + internal + "Lnet/minecraft/util/context/ContextMap;" + SUPPLIER)));
        // Any return type other than RecipeIngredientSupplier selects BRIDGE. A String in place of
        // the manager matches no shape and gives 0.
        assertEquals(JeiLayout.BRIDGE, JeiLayout.supplierArgsOf(manager(START + manager + ")Lmezz/jei/Other;")));
        assertEquals(0, JeiLayout.supplierArgsOf(manager(START + "Ljava/lang/String;" + SUPPLIER)));
    }

    @Test
    void theBridgeReplacesTheOtherSupplierCallAndCastsBack() {
        ClassNode node = manager(START + "Lmezz/jei/api/runtime/IIngredientManager;)Lmezz/jei/Other;");
        // rewrite returns how many calls it changed, here the single one. The new call to
        // Precompute.bridge is followed by a cast to mezz/jei/Other, so the code after it still
        // sees the old return type.
        assertEquals(1, JeiLayout.rewrite(node));
        MethodInsnNode call = (MethodInsnNode) node.methods.get(0).instructions.getFirst();
        assertEquals("net/milelor/jeioptimizations/jei/Precompute", call.owner);
        assertEquals("bridge", call.name);
        assertEquals("mezz/jei/Other", ((TypeInsnNode) call.getNext()).desc);
    }

    /**
     * ASM stores annotation values as a flat list of names and values. Here method is start, and
     * at holds one At annotation whose value is the given point.
     */
    private static MethodNode handler(int access, String at) {
        MethodNode handler = new MethodNode(access, "jeioptimizations$hook", "()V", null, null);
        AnnotationNode point = new AnnotationNode("Lorg/spongepowered/asm/mixin/injection/At;");
        point.values = List.of("value", at);
        AnnotationNode inject = new AnnotationNode("Lorg/spongepowered/asm/mixin/injection/Inject;");
        inject.values = List.of("method", List.of("start"), "at", List.of(point));
        handler.visibleAnnotations = List.of(inject);
        return handler;
    }

    /**
     * An ASTORE 0 in an instance method writes over slot 0, where the method holds this.
     */
    @Test
    void onlyInstanceHandlersAfterTheHeadOfAMethodThatReusesThisAreLeftOut() {
        ClassNode target = new ClassNode();
        target.name = "mezz/jei/Target";
        MethodNode start = new MethodNode(0, "start", "()V", null, null);
        start.instructions.add(new VarInsnNode(Opcodes.ASTORE, 0));
        target.methods.add(start);
        ClassNode mixin = new ClassNode();
        mixin.methods.add(handler(Opcodes.ACC_PRIVATE, "RETURN"));
        // A private instance handler at RETURN is reported as mezz/jei/Target.start. At HEAD, when
        // static, or once start no longer stores to slot 0, nothing is reported.
        assertEquals(List.of("mezz/jei/Target.start"), SlotZero.clobbered(mixin, target));
        mixin.methods.set(0, handler(Opcodes.ACC_PRIVATE, "HEAD"));
        assertTrue(SlotZero.clobbered(mixin, target).isEmpty());
        mixin.methods.set(0, handler(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC, "RETURN"));
        assertTrue(SlotZero.clobbered(mixin, target).isEmpty());
        start.instructions.set(start.instructions.getFirst(), new InsnNode(Opcodes.RETURN));
        mixin.methods.set(0, handler(Opcodes.ACC_PRIVATE, "RETURN"));
        assertTrue(SlotZero.clobbered(mixin, target).isEmpty());
    }

    @Test
    void aHandlerLandedWhenTheTargetCallsItUnderItsMergedName() {
        ClassNode target = new ClassNode();
        target.name = "mezz/jei/Target";
        MethodNode start = new MethodNode(0, "start", "()V", null, null);
        // The target calls the handler under a merged name with a prefix before
        // jeioptimizations$begin. calls must find it by that name and must not match a different
        // handler name.
        start.instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "mezz/jei/Target",
                "handler$zza000$jeioptimizations$begin", "()V"));
        target.methods.add(start);
        assertTrue(HookCheck.calls(target, "jeioptimizations$begin"));
        assertFalse(HookCheck.calls(target, "jeioptimizations$returned"));
    }
}

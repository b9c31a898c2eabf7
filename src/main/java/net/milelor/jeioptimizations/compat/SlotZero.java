/*
 * Lists target methods that store into local slot 0, which holds this in an instance method, when
 * a mixin handler injects into them somewhere other than HEAD. clobbered takes each non-static
 * handler's first injection annotation and skips it when every At is HEAD. It then strips each
 * method selector to a bare name and tests every non-static target method of that name with
 * storesSlotZero.
 */
package net.milelor.jeioptimizations.compat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Finds the non-static target methods that a mixin's non-static, non-HEAD injectors
 * name and that store into local slot 0.
 */
final class SlotZero {

    private SlotZero() {
    }

    /**
     * Entries read internalName.method. Repeats can occur, since each handler and each same-named
     * overload adds its own entry.
     */
    static List<String> clobbered(ClassNode mixin, ClassNode target) {
        List<String> found = new ArrayList<>();
        for (MethodNode handler : mixin.methods) {
            if ((handler.access & Opcodes.ACC_STATIC) != 0) {
                continue; // static handlers are not checked
            }
            AnnotationNode injector = injector(handler);
            if (injector == null || atHead(injector)) {
                continue; // no injector, or every injection point is HEAD
            }
            for (String wanted : methods(injector)) {
                // A selector such as addRecipe(Ljava/lang/Object;)V becomes addRecipe, so every
                // overload with that name is tested.
                String name = wanted.contains("(") ? wanted.substring(0, wanted.indexOf('(')) : wanted;
                for (MethodNode m : target.methods) {
                    if (m.name.equals(name) && (m.access & Opcodes.ACC_STATIC) == 0 && storesSlotZero(m)) {
                        found.add(target.name + "." + m.name);
                    }
                }
            }
        }
        return found;
    }

    private static boolean storesSlotZero(MethodNode m) {
        for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            // any of ISTORE..ASTORE into slot 0
            if (insn instanceof VarInsnNode store && store.var == 0) {
                int op = insn.getOpcode();
                // Loads from slot 0 are also VarInsnNodes, but their opcodes fall outside the
                // store range.
                if (op >= Opcodes.ISTORE && op <= Opcodes.ASTORE) {
                    return true;
                }
            }
        }
        return false;
    }

    private static AnnotationNode injector(MethodNode handler) {
        // Visible annotations are searched before invisible ones, and the first match wins.
        for (List<AnnotationNode> list : Arrays.asList(
            handler.visibleAnnotations, handler.invisibleAnnotations)) {
            if (list == null) {
                continue;
            }
            for (AnnotationNode a : list) {
                if (a.desc.startsWith("Lorg/spongepowered/asm/mixin/injection/") && !a.desc.contains("/callback/")) {
                    return a;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> methods(AnnotationNode injector) {
        Object value = value(injector, "method");
        return value instanceof List ? (List<String>) value : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static boolean atHead(AnnotationNode injector) {
        Object at = value(injector, "at");
        // ASM keeps an array attribute as a List and a single nested annotation as an
        // AnnotationNode, so both shapes are turned into one list.
        List<Object> ats = at instanceof List ? (List<Object>) at : new ArrayList<>();
        if (ats.isEmpty() && at instanceof AnnotationNode) {
            ats.add(at);
        }
        // A handler with no At is treated as not HEAD, so it is still checked.
        if (ats.isEmpty()) {
            return false;
        }
        for (Object a : ats) {
            if (!(a instanceof AnnotationNode point) || !"HEAD".equals(value(point, "value"))) {
                return false;
            }
        }
        return true;
    }

    private static Object value(AnnotationNode a, String key) {
        if (a.values == null) {
            return null;
        }
        // values alternates name and value. Requiring i + 1 to be in range skips a trailing name
        // that has no value.
        for (int i = 0; i + 1 < a.values.size(); i += 2) {
            if (key.equals(a.values.get(i))) {
                return a.values.get(i + 1);
            }
        }
        return null;
    }
}

/*
 * Rewrites the arguments RecipeCategorySortingConfig passes to ISortingConfig.isVisible and
 * getComparator: id collections go through SameList.of and the single id through SameList.member.
 * @Pseudo lets the mixin load even if the target class is absent. Each hook checks the same gate
 * and returns its argument untouched when the gate is off.
 */
package net.milelor.jeioptimizations.mixin.sorting;

import java.util.Collection;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.core.SameList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * When enabled in the config, routes the category ids passed to {@code ISortingConfig} through a
 * shared {@link SameList}.
 */
@Pseudo
@Mixin(targets = "mezz.jei.library.config.RecipeCategorySortingConfig", remap = false)
public abstract class RecipeCategorySortingConfigMixin {

    /**
     * A single static instance, so ids from isVisible and getComparator calls all pass through the
     * same SameList.
     */
    @Unique private static final SameList jeioptimizations$ids = new SameList();

    @ModifyArg(method = "isRecipeCategoryVisible",
            index = 0,
            at = @At(value = "INVOKE",
                    target = "Lnet/mezzdev/config/api/sorting/ISortingConfig;" +
                            "isVisible(Ljava/util/Collection;Ljava/lang/Object;)Z"))
    private static Collection<?> jeioptimizations$sameIds(Collection<?> ids) {
        return jeioptimizations$on() ? jeioptimizations$ids.of(ids) : ids;
    }

    @ModifyArg(method = "isRecipeCategoryVisible",
            index = 1,
            at = @At(value = "INVOKE",
                    target = "Lnet/mezzdev/config/api/sorting/ISortingConfig;" +
                            "isVisible(Ljava/util/Collection;Ljava/lang/Object;)Z"))
    private static Object jeioptimizations$sameId(Object id) {
        return jeioptimizations$on() ? jeioptimizations$ids.member(id) : id;
    }

    /**
     * No index is given because getComparator takes one Collection argument, which Mixin then
     * selects by type.
     */
    @ModifyArg(method = "getComparator",
            at = @At(value = "INVOKE",
                    target = "Lnet/mezzdev/config/api/sorting/ISortingConfig;" +
                            "getComparator(Ljava/util/Collection;)Ljava/util/Comparator;"))
    private static Collection<?> jeioptimizations$sameIdsToSort(Collection<?> ids) {
        return jeioptimizations$on() ? jeioptimizations$ids.of(ids) : ids;
    }

    @Unique
    private static boolean jeioptimizations$on() {
        // All three conditions must hold: the mod is active, the config is loaded (checked before
        // the field read to avoid a NullPointerException), and sameCategoryIds is enabled.
        return JeiOptimizations.active
                && JeiOptimizations.config != null
                && JeiOptimizations.config.sameCategoryIds;
    }
}

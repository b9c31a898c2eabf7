/*
 * Feeds recipes into Fingerprint through beginRecipe, ingredient and endRecipe, then compares
 * prints with merge, sameAs, sameTypeCounts, types and differenceTo. The recipe helper gives an
 * ingredient role 1 when its uid starts with "out" and role 0 otherwise, and feeds the uids in the
 * order given. The tests show that the order of recipes and of merged parts does not change a
 * print, while the order or role of ingredients within a recipe does.
 */
package net.milelor.jeioptimizations.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FingerprintTest {
    private static void recipe(Fingerprint f, String type, String... uids) {
        f.beginRecipe();
        for (String uid : uids) {
            f.ingredient(uid.startsWith("out") ? 1 : 0, uid);
        }
        f.endRecipe(type);
    }

    @Test
    void theOrderOfRecipesAndPartsDoesNotMatter() {
        Fingerprint whole = new Fingerprint();
        // whole takes three recipes in one order. part1 and part2 split them in another order and
        // are merged in reverse, and the merged print must still equal whole.
        recipe(whole, "a:crafting", "in stick", "out torch");
        recipe(whole, "a:crafting", "in plank", "out stick");
        recipe(whole, "a:smelting", "in ore", "out ingot");
        Fingerprint part1 = new Fingerprint();
        recipe(part1, "a:smelting", "in ore", "out ingot");
        recipe(part1, "a:crafting", "in plank", "out stick");
        Fingerprint part2 = new Fingerprint();
        recipe(part2, "a:crafting", "in stick", "out torch");
        Fingerprint merged = new Fingerprint();
        merged.merge(part2);
        merged.merge(part1);
        assertTrue(merged.sameAs(whole));
        assertEquals(whole.types(), merged.types());
    }

    @Test
    void otherIngredientsKeepTheCountsButNotTheSameness() {
        Fingerprint before = new Fingerprint();
        recipe(before, "a:crafting", "in stick", "out torch");
        recipe(before, "a:smelting", "in ore", "out ingot");
        Fingerprint swapped = new Fingerprint();
        // swapped feeds the torch before the stick, with the roles the helper gives. It must
        // differ from before while its per-type recipe counts stay equal.
        recipe(swapped, "a:crafting", "out torch", "in stick");
        recipe(swapped, "a:smelting", "in ore", "out ingot");
        Fingerprint role = new Fingerprint();
        role.beginRecipe();
        // role gives "in stick" role 1, so only that role differs from before.
        role.ingredient(1, "in stick");
        role.ingredient(1, "out torch");
        role.endRecipe("a:crafting");
        recipe(role, "a:smelting", "in ore", "out ingot");
        for (Fingerprint other : new Fingerprint[] {swapped, role}) {
            assertFalse(other.sameAs(before));
            assertTrue(other.sameTypeCounts(before));
            assertEquals("a:crafting other ingredients", other.differenceTo(before));
        }
    }

    @Test
    void otherCountsAndTypesAreNamed() {
        Fingerprint before = new Fingerprint();
        recipe(before, "a:crafting", "in stick", "out torch");
        recipe(before, "a:smelting", "in ore", "out ingot");
        Fingerprint now = new Fingerprint();
        recipe(now, "a:crafting", "in stick", "out torch");
        recipe(now, "a:crafting", "in plank", "out stick");
        recipe(now, "b:gears", "in ingot", "out gear");
        assertFalse(now.sameTypeCounts(before));
        // Every type whose count changed is named with its new and old count. This includes
        // a:smelting, now at 0, and b:gears, which was at 0, joined by "; " in the order shown.
        assertEquals("a:crafting 2 recipes, was 1; a:smelting 0 recipes, was 1; b:gears 1 recipes, was 0",
                now.differenceTo(before));
    }
}

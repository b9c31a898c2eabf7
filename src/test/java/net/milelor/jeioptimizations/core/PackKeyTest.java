/*
 * Checks that PackKey builds a 16-hex-digit key from a JEI version and mod name/version pairs. The
 * order of the calls does not matter, while a changed version or a missing mod changes the key.
 */
package net.milelor.jeioptimizations.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PackKeyTest {
    @Test
    void theSameInputsInAnyOrderGiveTheSameKeyAndAnyChangeAnother() {
        String key = new PackKey().jei("19.21").mod("emi", "1.1").mod("create", "6.0").build();
        // Passing the key as the message shows the actual value when the pattern does not match.
        assertTrue(key.matches("[0-9a-f]{16}"), key);
        assertEquals(key, new PackKey().mod("create", "6.0").mod("emi", "1.1").jei("19.21").build());
        assertNotEquals(key, new PackKey().jei("19.22").mod("emi", "1.1").mod("create", "6.0").build());
        assertNotEquals(key, new PackKey().jei("19.21").mod("emi", "1.2").mod("create", "6.0").build());
        // Dropping the create mod alone changes the key, so the key covers the set of mods, not
        // only their versions.
        assertNotEquals(key, new PackKey().jei("19.21").mod("emi", "1.1").build());
    }
}

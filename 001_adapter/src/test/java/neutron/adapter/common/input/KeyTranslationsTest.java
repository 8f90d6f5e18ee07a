/*
 * Translates native (GLFW) key codes and mouse buttons to binding codes and back, and names them
 * as the game shows them.
 */
package neutron.adapter.common.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.OptionalInt;

import org.junit.jupiter.api.Test;

class KeyTranslationsTest {
    private final KeyTranslations keys = new KeyTranslations(false);

    @Test
    void mapsKeysToBindingsAndNames() {
        // GLFW R (82) is LWJGL 2 KEY_R (19); GLFW left shift (340) is KEY_LSHIFT (42).
        assertEquals(OptionalInt.of(19), keys.fromKey(82));
        assertEquals(OptionalInt.of(82), keys.toKey(19));
        assertEquals("R", keys.name(19));
        assertEquals("Left Shift", keys.name(keys.fromKey(340).getAsInt()));
        // GLFW's "world 1" key has no LWJGL 2 code.
        assertTrue(keys.fromKey(161).isEmpty());
        // Mouse button 3 (the first side button) is binding -97, shown counted from 1.
        assertEquals(OptionalInt.of(-97), keys.fromButton(3));
        assertTrue(keys.toKey(-97).isEmpty());
        assertEquals("Button 4", keys.name(-97));
        assertEquals("Not Bound", keys.name(0));
    }
}

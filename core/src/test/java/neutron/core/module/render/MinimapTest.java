/*
 * The minimap's rules as RenderModules drives them (renderWorld updates it, minimapDirty marks a
 * changed region): a column is read again only when dirty, and following the player keeps what the
 * square still covers.
 */
package neutron.core.module.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class MinimapTest {
    @Test
    void readsOnlyDirtyColumnsAgain() {
        Minimap map = new Minimap(8);
        map.update((x, z) -> 0x112233, 0, 0, 1000);
        // The world changed everywhere, but only the region reported changed is read again.
        assertFalse(map.update((x, z) -> 0x445566, 0, 0, 1000));
        map.dirty(-1, -1, 0, 0);
        map.update((x, z) -> 0x445566, 0, 0, 1000);
        // The square's corner is at -4, -4: column (0, 0) is pixel (4, 4), column (1, 1) pixel (5, 5).
        assertEquals(0xFF445566, map.pixels[4 * 8 + 4]);
        assertEquals(0xFF112233, map.pixels[5 * 8 + 5]);
        // Three columns east the square follows: what it still covers stays, the new strip is read.
        map.update((x, z) -> 0x778899, 3, 0, 1000);
        assertEquals(0xFF445566, map.pixels[4 * 8 + 1]);
        assertEquals(0xFF778899, map.pixels[4 * 8 + 7]);
    }
}

/*
 * Checks the themed title menu's geometry, which drawing and the click test share: at every
 * screen size and spacing a click in the middle of an action's button hits that action (no two
 * buttons overlap), and a click beside the menu hits none.
 */
package neutron.core.ui.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import neutron.core.portable.ui.PixelRect;

class ThemeLayoutTest {
    @Test
    void everyButtonIsHitAtItsMiddle() {
        int[][] sizes = {{320, 240}, {427, 240}, {480, 270}, {854, 480}, {1920, 1080}};
        for (int[] size : sizes) {
            for (float spacing : new float[] {0.5f, 1f, 2f}) {
                ThemeScreens.Layout layout = new ThemeScreens.Layout(size[0], size[1], spacing);
                for (ThemeScreens.Action action : ThemeScreens.Action.values()) {
                    PixelRect rect = layout.buttons.get(action);
                    assertEquals(action, layout.hit((int) (rect.x + rect.width / 2), (int) (rect.y + rect.height / 2)),
                            action + " at " + size[0] + "x" + size[1] + ", spacing " + spacing);
                }
                assertNull(layout.hit(1, size[1] - 2));
            }
        }
    }
}

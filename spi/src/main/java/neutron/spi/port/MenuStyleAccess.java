/*
 * Menu Style: a Painter draws vanilla menu parts (buttons, labels, slider knobs, edit fields,
 * scrims) in place of the game. The adapter reports each part with its bounds and widget state;
 * a painter that drew replaces the vanilla drawing of that part.
 */
package neutron.spi.port;

import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.HookInstaller;

/** Themed painting of vanilla menu parts. */
public interface MenuStyleAccess {

    /** Whether the menu hooks are active on this installer. */
    boolean available(HookInstaller hooks);

    /** Sets the painter; null restores vanilla drawing. */
    void setPainter(Painter painter);

    /** Menu parts a painter can draw. */
    enum Part { BUTTON, LABEL, KNOB, FIELD_INNER, FIELD_OUTER, SCRIM }

    /** Draws menu parts. */
    interface Painter {

        /** Whether this painter draws the part at all. */
        boolean accepts(Part part);

        /**
         * Draws one part at x, y with the given width and height, in GUI units. widget is the
         * hooked game object; label is the widget's text for buttons, labels and knobs, else null.
         * Returns true when it drew, so the vanilla drawing is skipped.
         */
        boolean draw(Canvas canvas, Frame frame, Part part, Object widget, int x, int y,
                int width, int height, float guiScale, boolean enabled, boolean focused,
                float alpha, String label);
    }
}

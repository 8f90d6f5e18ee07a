/*
 * Stand-in of the 26.3 and 26.4 text drawing in the world: a Submit is one text part (a name tag's
 * on those releases) at x, y under a pose, with its shadow, colours, light and display mode; a
 * Storage keeps the parts submitted for a frame, in order.
 */
package net.minecraft.client.renderer.feature;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.Font;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/** Stand-in: draws texts in the world. */
public class TextFeatureRenderer {
    /** Stand-in: one text part. */
    public record Submit(Matrix4f pose, float x, float y, FormattedCharSequence text, boolean shadow, int color,
                         int backgroundColor, int lightCoords, Font.DisplayMode mode) {
    }

    /** Stand-in: the text parts of a frame. */
    public static class Storage {
        private final List<Submit> submits = new CopyOnWriteArrayList<>();

        public void add(Submit submit) {
            submits.add(submit);
        }

        public List<Submit> submits() {
            return submits;
        }
    }
}

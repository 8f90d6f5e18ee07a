/*
 * Stand-in of the game's name tag drawing: a Submit is one part of a tag, text at x, y under a
 * pose with its light, colour, background and display mode; a Storage keeps the parts submitted
 * for a frame, in order. render lays each part of a frame out in the font (prepareText, without a
 * shadow: the constant the nametag shadow hook follows) as what the frame drew.
 */
package net.minecraft.client.renderer.feature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

/** Stand-in: draws name tags. */
public class NameTagFeatureRenderer {
    public List<Font.PreparedText> render(SubmitNodeCollection nodes, Font font) {
        List<Font.PreparedText> drawn = new ArrayList<>();
        for (Submit submit : nodes.nameTagsSeeThrough.submits()) drawn.add(prepareText(font, submit));
        for (Submit submit : nodes.nameTags.submits()) drawn.add(prepareText(font, submit));
        return drawn;
    }

    public Font.PreparedText prepareText(Font font, Submit submit) {
        return font.prepareText(submit.text().getVisualOrderText(), submit.x(), submit.y(), submit.color(), false, false,
                submit.backgroundColor());
    }

    /** Stand-in: one part of a name tag. */
    public record Submit(Matrix4f pose, float x, float y, Component text, int lightCoords, int color,
                         int backgroundColor, Font.DisplayMode mode) {
    }

    /** Stand-in: the name tag parts of a frame. */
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

/*
 * Stand-in of the game's name tag drawing: each name tag a frame submitted is laid out in the
 * font (prepareText, without a shadow: the constant the nametag shadow hook follows) and kept as
 * what the frame drew.
 */
package net.minecraft.client.renderer.feature;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

/** Stand-in: draws name tags. */
public class NameTagFeatureRenderer {
    public List<Font.PreparedText> render(SubmitNodeCollection nodes, Font font) {
        List<Font.PreparedText> drawn = new ArrayList<>();
        for (Submit submit : nodes.nameTags) drawn.add(prepareText(font, submit));
        return drawn;
    }

    public Font.PreparedText prepareText(Font font, Submit submit) {
        return font.prepareText(submit.text().getVisualOrderText(), submit.x(), submit.y(), submit.color(), false, false,
                submit.backgroundColor());
    }

    /** Stand-in: a name tag submitted for drawing, at its pose. */
    public record Submit(Matrix4f pose, float x, float y, Component text, boolean seeThrough, int light, int color,
            int backgroundColor) {
    }
}

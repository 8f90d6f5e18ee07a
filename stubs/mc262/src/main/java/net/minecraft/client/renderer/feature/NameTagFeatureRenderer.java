/*
 * Stand-in of the game's name tag drawing: a Submit is one part of a tag, text at x, y under a
 * pose with its light, colour, background and display mode; a Storage keeps the parts submitted
 * for a frame, in order. render lays each part of a frame out in the font (prepareText, without a
 * shadow: the constant the nametag shadow hook follows) as what the frame drew. On 26.1 a Storage
 * lays a tag out as it takes it (add, with the scale constants and the background opacity read the
 * nametag hooks follow), and renderTranslucent draws the frame's parts through the font (two draws
 * without a shadow, the calls the badge and nametag shadow hooks match).
 */
package net.minecraft.client.renderer.feature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

/** Stand-in: draws name tags. */
public class NameTagFeatureRenderer {
    public List<Font.PreparedText> render(SubmitNodeCollection nodes, Font font) {
        List<Font.PreparedText> drawn = new ArrayList<>();
        for (Submit submit : nodes.nameTagsSeeThrough.submits()) drawn.add(prepareText(font, submit));
        for (Submit submit : nodes.nameTags.submits()) drawn.add(prepareText(font, submit));
        return drawn;
    }

    /** 26.1: draws the frame's tags into the buffers, each part through the font, without a shadow. */
    public void renderTranslucent(SubmitNodeCollection nodes, MultiBufferSource.BufferSource buffers, Font font) {
        for (Submit submit : nodes.nameTagsSeeThrough.submits()) {
            font.drawInBatch(submit.text(), submit.x(), submit.y(), submit.color(), false, submit.pose(), buffers,
                    submit.mode(), submit.backgroundColor(), submit.lightCoords());
        }
        for (Submit submit : nodes.nameTags.submits()) {
            font.drawInBatch(submit.text(), submit.x(), submit.y(), submit.color(), false, submit.pose(), buffers,
                    submit.mode(), submit.backgroundColor(), submit.lightCoords());
        }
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

        /**
         * 26.1: lays a tag out at its attachment point facing the camera, scaled to 0.025 of a block
         * a pixel, centred, and keeps its parts: a dim one behind walls unless the entity is
         * discreet, on the options' text background, and the tag itself.
         */
        public void add(PoseStack pose, Vec3 attachment, int offsetY, Component text, boolean seeThrough, int light,
                double distanceToCameraSq, CameraRenderState camera) {
            pose.pushPose();
            pose.translate((float) attachment.x, (float) attachment.y + 0.5F, (float) attachment.z);
            pose.mulPose(camera.orientation);
            pose.scale(0.025F, -0.025F, 0.025F);
            Matrix4f matrix = new Matrix4f(pose.last().pose());
            pose.popPose();
            int background = (int) (Minecraft.getInstance().options.getBackgroundOpacity(0.25F) * 255.0F) << 24;
            float x = -Minecraft.getInstance().font.width(text) / 2.0F;
            if (seeThrough) add(new Submit(matrix, x, offsetY, text, light, 0x20FFFFFF, background, Font.DisplayMode.NORMAL));
            add(new Submit(matrix, x, offsetY, text, light, -1, 0, Font.DisplayMode.NORMAL));
        }

        public List<Submit> submits() {
            return submits;
        }
    }
}

/*
 * Stand-in of the game's draw of the models submitted for a frame: renderModel draws one
 * submission, its model for its render state under its pose into the buffer of its render type
 * (the one model draw the skin layer hook scopes).
 */
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Stand-in: draws submitted models. */
public class ModelFeatureRenderer {
    public void render(SubmitNodeCollection nodes, MultiBufferSource.BufferSource buffers) {
        for (Submit<?> submit : nodes.models) renderModel(submit, buffers);
    }

    private void renderModel(Submit<?> submit, MultiBufferSource.BufferSource buffers) {
        PoseStack pose = new PoseStack();
        pose.last().pose().set(submit.pose().pose());
        VertexConsumer buffer = buffers.getBuffer(submit.renderType());
        submit.model().renderToBuffer(pose, buffer, submit.lightCoords(), submit.overlayCoords(), submit.tintedColor());
    }

    /** Stand-in: a model submitted for a render state. */
    public record Submit<S>(PoseStack.Pose pose, Model<? super S> model, S state, RenderType renderType,
                            int lightCoords, int overlayCoords, int tintedColor) {
    }
}

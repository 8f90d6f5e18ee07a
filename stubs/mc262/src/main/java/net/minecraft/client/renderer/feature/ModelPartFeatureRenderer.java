/*
 * Stand-in of the game's draw of the single model parts submitted for a frame (first-person arms):
 * renderPart draws one submission, the part under its pose into the buffer of its render type (the
 * part draw the skin layer hook scopes with that render type).
 */
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Stand-in: draws submitted model parts. */
public class ModelPartFeatureRenderer {
    public void render(SubmitNodeCollection nodes, MultiBufferSource.BufferSource buffers) {
        for (Submit submit : nodes.parts) renderPart(submit, buffers);
    }

    private void renderPart(Submit submit, MultiBufferSource.BufferSource buffers) {
        PoseStack pose = new PoseStack();
        pose.last().pose().set(submit.pose().pose());
        VertexConsumer buffer = buffers.getBuffer(submit.renderType());
        submit.modelPart().render(pose, buffer, submit.lightCoords(), submit.overlayCoords(), -1);
    }

    /** Stand-in: a model part submitted alone. */
    public record Submit(PoseStack.Pose pose, ModelPart modelPart, RenderType renderType, int lightCoords,
                         int overlayCoords) {
    }
}

/*
 * Stand-in of the game's draw of a frame's submissions: the models, then the model parts, then the
 * custom geometry of a collection, each into the buffer of its render type.
 */
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollection;

/** Stand-in: draws what a frame submitted. */
public class FeatureRenderDispatcher {
    private final ModelFeatureRenderer models = new ModelFeatureRenderer();
    private final ModelPartFeatureRenderer parts = new ModelPartFeatureRenderer();

    public void renderAllFeatures(SubmitNodeCollection nodes, MultiBufferSource.BufferSource buffers) {
        models.render(nodes, buffers);
        parts.render(nodes, buffers);
        for (SubmitNodeCollection.CustomGeometrySubmit submit : nodes.customGeometry) {
            submit.renderer().render(submit.pose(), buffers.getBuffer(submit.renderType()));
        }
    }
}

/*
 * Stand-in of the game's entity model: setupAnim poses it for a render state, starting from every
 * part's initial pose.
 */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** Stand-in: a model of an entity. */
public abstract class EntityModel<T extends EntityRenderState> extends Model<T> {
    protected EntityModel(ModelPart root) {
        super(root, RenderTypes::entityCutoutNoCull);
    }

    public void setupAnim(T state) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}

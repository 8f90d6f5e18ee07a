/*
 * Stand-in of the game's player model: the humanoid model with the skin's outer layers, the jacket
 * on the body and a sleeve or trouser leg on each arm and leg (children of those parts, as the hat
 * is of the head), slim-armed or wide. createMesh lays the parts out, in pixels; setupAnim poses it
 * for an avatar (one return, the shape the emote hook matches).
 */
package net.minecraft.client.model.player;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/** Stand-in: the player model. */
public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final boolean slim;
    public final ModelPart jacket;
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        jacket = body.getChild("jacket");
        leftSleeve = leftArm.getChild("left_sleeve");
        rightSleeve = rightArm.getChild("right_sleeve");
        leftPants = leftLeg.getChild("left_pants");
        rightPants = rightLeg.getChild("right_pants");
    }

    @Override
    public void setupAnim(AvatarRenderState state) {
        super.setupAnim(state);
    }

    /** The parts of a player, with arms 3 (slim) or 4 pixels wide. */
    public static ModelPart createMesh(boolean slim) {
        float arm = slim ? 3.0F : 4.0F;
        return new ModelPart(List.of(), Map.of(
                "head", limb(0, 0, 0, -4, -8, -4, 8, 8, 8, "hat", 0.5F),
                "body", limb(0, 0, 0, -4, 0, -2, 8, 12, 4, "jacket", 0.25F),
                "right_arm", limb(-5, 2, 0, 1 - arm, -2, -2, arm, 12, 4, "right_sleeve", 0.25F),
                "left_arm", limb(5, 2, 0, -1, -2, -2, arm, 12, 4, "left_sleeve", 0.25F),
                "right_leg", limb(-1.9F, 12, 0, -2, 0, -2, 4, 12, 4, "right_pants", 0.25F),
                "left_leg", limb(1.9F, 12, 0, -2, 0, -2, 4, 12, 4, "left_pants", 0.25F)));
    }

    /** A part at px, py, pz with one box, and its outer layer: the same box grown by grow. */
    private static ModelPart limb(float px, float py, float pz, float x, float y, float z, float w, float h,
                                  float d, String layer, float grow) {
        ModelPart outer = new ModelPart(List.of(ModelPart.Cube.of(x, y, z, w, h, d, grow)), Map.of());
        return new ModelPart(List.of(ModelPart.Cube.of(x, y, z, w, h, d, 0.0F)), Map.of(layer, outer))
                .setInitialPose(px, py, pz);
    }
}

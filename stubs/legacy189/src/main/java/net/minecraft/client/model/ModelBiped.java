/*
 * Stand-in of the 1.8.9 game's humanoid model: the arms swing with the walk and hang still
 * otherwise (setRotationAngles, the shape the emote site follows).
 */
package net.minecraft.client.model;

import java.util.Locale;

import net.minecraft.entity.Entity;

/** Stand-in: a humanoid model. */
public class ModelBiped extends ModelBase {
    public ModelRenderer bipedRightArm = new ModelRenderer();
    public ModelRenderer bipedLeftArm = new ModelRenderer();

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                                  float headPitch, float scaleFactor, Entity entityIn) {
        bipedRightArm.rotateAngleX = (float) Math.cos(limbSwing * 0.66F) * limbSwingAmount;
        bipedRightArm.rotateAngleZ = 0.0F;
        bipedLeftArm.rotateAngleX = -bipedRightArm.rotateAngleX;
    }

    @Override
    public String describe() {
        return String.format(Locale.ROOT, ", right arm %s", Math.abs(bipedRightArm.rotateAngleX) > 1.0F
                ? "raised" : "down");
    }
}

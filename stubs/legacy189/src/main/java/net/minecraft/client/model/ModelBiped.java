/*
 * Stand-in of the 1.8.9 game's humanoid model: head, hat, body, arms and legs; render poses it
 * (setRotationAngles, the shape the emote site follows: the arms swing with the walk and hang
 * still otherwise) and draws each part, the hat last (the calls the skin layer sites skip).
 */
package net.minecraft.client.model;

import java.util.Locale;

import net.minecraft.entity.Entity;

/** Stand-in: a humanoid model. */
public class ModelBiped extends ModelBase {
    public ModelRenderer bipedHead = new ModelRenderer().addBox(-4, -8, -4, 8, 8, 8, 0.0F);
    public ModelRenderer bipedHeadwear = new ModelRenderer().addBox(-4, -8, -4, 8, 8, 8, 0.5F);
    public ModelRenderer bipedBody = new ModelRenderer().addBox(-4, 0, -2, 8, 12, 4, 0.0F);
    public ModelRenderer bipedRightArm = new ModelRenderer().addBox(-3, -2, -2, 4, 12, 4, 0.0F)
            .setRotationPoint(-5, 2, 0);
    public ModelRenderer bipedLeftArm = new ModelRenderer().addBox(-1, -2, -2, 4, 12, 4, 0.0F)
            .setRotationPoint(5, 2, 0);
    public ModelRenderer bipedRightLeg = new ModelRenderer().addBox(-2, 0, -2, 4, 12, 4, 0.0F)
            .setRotationPoint(-1.9F, 12, 0);
    public ModelRenderer bipedLeftLeg = new ModelRenderer().addBox(-2, 0, -2, 4, 12, 4, 0.0F)
            .setRotationPoint(1.9F, 12, 0);

    @Override
    public void render(Entity entityIn, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                       float headPitch, float scale) {
        setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entityIn);
        bipedHead.render(scale);
        bipedBody.render(scale);
        bipedRightArm.render(scale);
        bipedLeftArm.render(scale);
        bipedRightLeg.render(scale);
        bipedLeftLeg.render(scale);
        bipedHeadwear.render(scale);
    }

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

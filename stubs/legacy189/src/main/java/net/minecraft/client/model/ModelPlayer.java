/*
 * Stand-in of the 1.8.9 game's player model: the outer skin layers (the hat, in ModelBiped, and the
 * jacket, sleeves and trousers over the body, arms and legs, each a little larger than the part it
 * covers), drawn after the body (render) and, in first person, the right arm with its sleeve
 * (renderRightArm): the part draws the skin layer sites skip. The cape too. describe tells how
 * many skin layers were drawn flat since it last told.
 */
package net.minecraft.client.model;

import net.minecraft.entity.Entity;

/** Stand-in: the player model. */
public class ModelPlayer extends ModelBiped {
    public ModelRenderer bipedBodyWear = new ModelRenderer().addBox(-4, 0, -2, 8, 12, 4, 0.25F);
    public ModelRenderer bipedLeftArmwear = new ModelRenderer().addBox(-1, -2, -2, 4, 12, 4, 0.25F)
            .setRotationPoint(5, 2, 0);
    public ModelRenderer bipedRightArmwear = new ModelRenderer().addBox(-3, -2, -2, 4, 12, 4, 0.25F)
            .setRotationPoint(-5, 2, 0);
    public ModelRenderer bipedLeftLegwear = new ModelRenderer().addBox(-2, 0, -2, 4, 12, 4, 0.25F)
            .setRotationPoint(1.9F, 12, 0);
    public ModelRenderer bipedRightLegwear = new ModelRenderer().addBox(-2, 0, -2, 4, 12, 4, 0.25F)
            .setRotationPoint(-1.9F, 12, 0);
    private int capesDrawn;

    @Override
    public void render(Entity entityIn, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                       float headPitch, float scale) {
        super.render(entityIn, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        bipedLeftLegwear.render(scale);
        bipedRightLegwear.render(scale);
        bipedLeftArmwear.render(scale);
        bipedRightArmwear.render(scale);
        bipedBodyWear.render(scale);
    }

    /** The right arm and its sleeve, as the first-person view shows them. */
    public void renderRightArm() {
        bipedRightArm.render(0.0625F);
        bipedRightArmwear.render(0.0625F);
    }

    public void setLayersVisible(boolean visible) {
        for (ModelRenderer part : layers()) {
            part.showModel = visible;
        }
    }

    public void renderCape(float scale) {
        capesDrawn++;
    }

    private ModelRenderer[] layers() {
        return new ModelRenderer[] {bipedHeadwear, bipedBodyWear, bipedLeftArmwear, bipedRightArmwear,
            bipedLeftLegwear, bipedRightLegwear};
    }

    @Override
    public String describe() {
        int flat = 0;
        for (ModelRenderer part : layers()) {
            flat += part.drawn() ? 1 : 0;
        }
        String cape = capesDrawn > 0 ? ", a cape drawn" : "";
        capesDrawn = 0;
        return super.describe() + ", " + flat + " of 6 skin layers flat" + cape;
    }
}

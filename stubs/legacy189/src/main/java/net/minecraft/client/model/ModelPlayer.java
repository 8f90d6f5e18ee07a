/*
 * Stand-in of the 1.8.9 game's player model: the outer skin layers over each part, and the cape.
 */
package net.minecraft.client.model;

/** Stand-in: the player model. */
public class ModelPlayer extends ModelBiped {
    public ModelRenderer bipedHeadwear = new ModelRenderer();
    public ModelRenderer bipedBodyWear = new ModelRenderer();
    public ModelRenderer bipedLeftArmwear = new ModelRenderer();
    public ModelRenderer bipedRightArmwear = new ModelRenderer();
    public ModelRenderer bipedLeftLegwear = new ModelRenderer();
    public ModelRenderer bipedRightLegwear = new ModelRenderer();
    private int capesDrawn;

    public void setLayersVisible(boolean visible) {
        for (ModelRenderer part : new ModelRenderer[] {bipedHeadwear, bipedBodyWear, bipedLeftArmwear,
            bipedRightArmwear, bipedLeftLegwear, bipedRightLegwear}) {
            part.showModel = visible;
        }
    }

    public void renderCape(float scale) {
        capesDrawn++;
    }

    @Override
    public String describe() {
        int shown = 0;
        for (ModelRenderer part : new ModelRenderer[] {bipedHeadwear, bipedBodyWear, bipedLeftArmwear,
            bipedRightArmwear, bipedLeftLegwear, bipedRightLegwear}) {
            shown += part.showModel ? 1 : 0;
        }
        String cape = capesDrawn > 0 ? ", a cape drawn" : "";
        capesDrawn = 0;
        return super.describe() + ", " + shown + " of 6 skin layers" + cape;
    }
}

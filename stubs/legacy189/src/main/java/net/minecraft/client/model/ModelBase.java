/*
 * Stand-in of the 1.8.9 game's model base.
 */
package net.minecraft.client.model;

import net.minecraft.entity.Entity;

/** Stand-in: a model. */
public abstract class ModelBase {
    public void render(Entity entityIn, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                       float headPitch, float scale) {
    }

    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                                  float headPitch, float scaleFactor, Entity entityIn) {
    }

    /** The model's pose and parts as the stand-in shows them ("" for none). */
    public String describe() {
        return "";
    }
}

/*
 * Stand-in of the game's camera: the entity it follows, the fluid or fog it is in and the probe of
 * the environment attributes around it, as plain state that the script or a test sets.
 */
package net.minecraft.client;

import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;

/** Stand-in: the camera. */
public class Camera {
    private final EnvironmentAttributeProbe attributeProbe = new EnvironmentAttributeProbe();
    private volatile Entity entity;
    private volatile FogType fluidInCamera = FogType.NONE;

    public Entity entity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public FogType getFluidInCamera() {
        return fluidInCamera;
    }

    public void setFluidInCamera(FogType fluidInCamera) {
        this.fluidInCamera = fluidInCamera;
    }

    public EnvironmentAttributeProbe attributeProbe() {
        return attributeProbe;
    }
}

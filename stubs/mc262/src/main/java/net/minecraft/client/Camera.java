/*
 * Stand-in of the game's camera. update follows the local player: it takes the perspective from
 * the options, aligns with the player and sets the field of view from calculateFov (the store the
 * zoom hook follows). alignWithEntity reads the player's view yaw and pitch and lifts the camera
 * to the eye height, in two branches (mirrored or not), the reads the look and eye hooks match.
 * tick follows the player's eye height and tickFov its field of view modifier; all the rest is
 * plain state, the fluid or fog the camera is in and the environment attributes around it among it.
 * For world and entities: the level the camera was last set up in, and whether it has been set up
 * at all.
 */
package net.minecraft.client;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

/** Stand-in: the camera. */
public class Camera {
    private final Minecraft minecraft;
    private volatile Entity entity;
    private volatile boolean detached;
    private volatile boolean mirrored;
    private volatile float xRot, yRot;
    private volatile Vec3 position = new Vec3(0, 0, 0);
    private float eyeHeight, eyeHeightOld;
    private float fovModifier = 1.0F;
    private volatile float fov;
    private volatile boolean panoramicMode;

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void update(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        entity = minecraft.player;
        if (entity == null) return;
        level = minecraft.level;
        initialized = true;
        CameraType type = minecraft.options.getCameraType();
        detached = !type.isFirstPerson();
        mirrored = type.isMirrored();
        alignWithEntity(partialTick);
        fov = calculateFov(partialTick);
    }

    public void alignWithEntity(float partialTick) {
        if (mirrored) {
            setRotation(entity.getViewYRot(partialTick) + 180.0F, -entity.getViewXRot(partialTick));
            setPosition(entity.getX(), entity.getY() + Mth.lerp(partialTick, eyeHeightOld, eyeHeight), entity.getZ());
        } else {
            setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
            setPosition(entity.getX(), entity.getY() + Mth.lerp(partialTick, eyeHeightOld, eyeHeight), entity.getZ());
        }
    }

    public float calculateFov(float partialTick) {
        return minecraft.options.fov().get() * fovModifier;
    }

    public void tick() {
        if (entity == null) return;
        eyeHeightOld = eyeHeight;
        eyeHeight = entity.getEyeHeight();
    }

    public void tickFov() {
        fovModifier = entity instanceof AbstractClientPlayer player ? player.getFieldOfViewModifier() : 1.0F;
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    protected void setPosition(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Entity entity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    public Vec3 position() {
        return position;
    }

    public float getFov() {
        return fov;
    }

    public boolean isPanoramicMode() {
        return panoramicMode;
    }

    public void setPanoramicMode(boolean panoramicMode) {
        this.panoramicMode = panoramicMode;
    }

    // Visual render hooks: the fluid or fog the camera is in and the environment attributes around
    // it, set by the script or a test, and the entity it follows set directly.
    private final EnvironmentAttributeProbe attributeProbe = new EnvironmentAttributeProbe();
    private volatile FogType fluidInCamera = FogType.NONE;

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public FogType getFluidInCamera() {
        return fluidInCamera;
    }

    /** 26.4's name for the same. */
    public FogType getFogType() {
        return fluidInCamera;
    }

    public void setFluidInCamera(FogType fluidInCamera) {
        this.fluidInCamera = fluidInCamera;
    }

    public EnvironmentAttributeProbe attributeProbe() {
        return attributeProbe;
    }

    // World and entities: the camera's level and whether it is set up.
    private volatile Level level;
    private volatile boolean initialized;

    public boolean isInitialized() {
        return initialized;
    }
}

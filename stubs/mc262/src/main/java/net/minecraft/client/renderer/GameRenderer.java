/*
 * Stand-in of the game's renderer: the main camera. tick ticks the camera's eye height and field
 * of view modifier; update updates the camera for a frame; render builds the frame's view rotation, tilted by bobHurt while the local player is hurt (the tilt, hurt amount
 * times 14 times the damage tilt strength option, is the multiplication the damage tilt hook
 * follows), and keeps it for reading. It draws nothing.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.joml.Matrix4f;

/** Stand-in: renders the world view. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera;
    private volatile Matrix4f viewRotation = new Matrix4f();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        mainCamera = new Camera(minecraft);
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** The view rotation of the last frame rendered. */
    public Matrix4f viewRotation() {
        return viewRotation;
    }

    public void tick() {
        mainCamera.tick();
        mainCamera.tickFov();
    }

    public void update(DeltaTracker deltaTracker) {
        mainCamera.update(deltaTracker);
    }

    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        PoseStack pose = new PoseStack();
        bobHurt(pose, deltaTracker.getGameTimeDeltaPartialTick(false));
        viewRotation = pose.last().pose();
    }

    private void bobHurt(PoseStack pose, float partialTick) {
        LocalPlayer player = minecraft.player;
        if (player == null || player.hurtTime <= 0) return;
        float hurt = (player.hurtTime - partialTick) / player.hurtDuration;
        double tilt = -hurt * 14.0 * minecraft.options.damageTiltStrength().get();
        pose.mulPose(Axis.ZP.rotationDegrees((float) tilt));
    }
}

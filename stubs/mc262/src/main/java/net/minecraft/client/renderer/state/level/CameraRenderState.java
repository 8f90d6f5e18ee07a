/*
 * Stand-in of the game's camera render state: the camera's orientation and position for a frame.
 */
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** Stand-in: the camera as extracted for a frame. */
public class CameraRenderState {
    public final Quaternionf orientation = new Quaternionf();
    public Vec3 pos = new Vec3(0, 0, 0);
}

/*
 * Stand-in of the game's camera render state: the camera's orientation for a frame.
 */
package net.minecraft.client.renderer.state.level;

import org.joml.Quaternionf;

/** Stand-in: the camera as extracted for a frame. */
public class CameraRenderState {
    public final Quaternionf orientation = new Quaternionf();
}

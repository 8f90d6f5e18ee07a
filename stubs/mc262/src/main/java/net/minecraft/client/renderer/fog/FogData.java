/*
 * Stand-in of the game's fog of a frame: where the environmental, render distance, sky and cloud
 * fogs start and end (blocks), and the fog colour.
 */
package net.minecraft.client.renderer.fog;

import org.joml.Vector4f;

/** Stand-in: the fog of a frame. */
public class FogData {
    public float environmentalStart;
    public float environmentalEnd;
    public float renderDistanceStart;
    public float renderDistanceEnd;
    public float skyEnd;
    public float cloudEnd;
    public Vector4f color = new Vector4f();
}

/*
 * Stand-in of the game's sky render state: the sky colour, the sun, moon and star angles (radians),
 * the star brightness and how bright the rain leaves the sky, as extracted for a frame.
 */
package net.minecraft.client.renderer.state.level;

/** Stand-in: the sky as extracted for a frame. */
public class SkyRenderState {
    public int skyColor;
    public float sunAngle;
    public float moonAngle;
    public float starAngle;
    public float starBrightness;
    public float rainBrightness;
}

/*
 * Stand-in of the game's view frustum. The stand-in culls nothing, so it holds nothing.
 */
package net.minecraft.client.renderer.culling;

/** Stand-in: the view frustum. */
public class Frustum {
}

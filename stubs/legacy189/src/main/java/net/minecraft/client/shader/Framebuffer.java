/*
 * Stand-in of the 1.8.9 game's framebuffer: its size (there is no GL framebuffer here).
 */
package net.minecraft.client.shader;

/** Stand-in: the frame the game draws into. */
public class Framebuffer {
    public int framebufferWidth;
    public int framebufferHeight;

    public Framebuffer(int width, int height) {
        framebufferWidth = width;
        framebufferHeight = height;
    }
}

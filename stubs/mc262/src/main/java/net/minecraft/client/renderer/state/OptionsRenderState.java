/*
 * Stand-in of the 26.4 frame's copy of the options it is drawn with: whether the view bobs.
 */
package net.minecraft.client.renderer.state;

/** Stand-in: the options of a frame (26.4). */
public class OptionsRenderState {
    public volatile boolean bobView;
}

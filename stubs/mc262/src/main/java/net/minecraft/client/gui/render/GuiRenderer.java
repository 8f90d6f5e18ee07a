/*
 * Stand-in of the game's GUI renderer: endFrame ends a frame of GUI drawing (one return, the
 * shape the 26.1 adapter's gui-submitted hook matches). It counts the frames; nothing is drawn.
 */
package net.minecraft.client.gui.render;

/** Stand-in: the GUI renderer. */
public class GuiRenderer {
    private int frames;

    public void endFrame() {
        frames++;
    }
}

/*
 * Test fake of the 1.8.9 world renderer for GameTransformerTest: a frame starts by asking whether
 * the window is active, where the freelookFrame site takes its argument.
 */
package net.minecraft.client.renderer;

import org.lwjgl.opengl.Display;

public class EntityRenderer {
    public boolean active;

    public void updateCameraAndRender(float partialTicks, long nanoTime) {
        active = Display.isActive();
    }
}

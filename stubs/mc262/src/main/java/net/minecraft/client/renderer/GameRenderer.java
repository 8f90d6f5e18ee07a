/*
 * Stand-in of the game's renderer: the main camera, the overlay texture entities are tinted with,
 * and extractOptions, which reads the view bobbing option into the frame's options (the option
 * read the view bobbing hook follows). It draws nothing.
 */
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** Stand-in: renders the world view. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final OverlayTexture overlayTexture = new OverlayTexture();
    /** Whether the frame's view bobs, as extractOptions read it. */
    public volatile boolean bobView;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public OverlayTexture overlayTexture() {
        return overlayTexture;
    }

    public void extractOptions() {
        bobView = minecraft.options.bobView().get();
    }
}

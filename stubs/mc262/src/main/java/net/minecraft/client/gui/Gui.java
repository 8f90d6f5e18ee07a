/*
 * Stand-in of the game's GUI: it holds the HUD and the open screen; setScreen tells the old screen
 * it was removed and makes the new one current. On 26.1 the GUI draws the HUD (extractRenderState,
 * one return, the shape the 26.1 HUD hook matches).
 */
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in: the GUI with its HUD and current screen. */
public class Gui {
    public final Hud hud = new Hud();
    private Screen screen;

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        hud.extractRenderState(graphics, deltaTracker);
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
    }

    // The overlay shown over everything (a loading overlay), null for none.
    private volatile Overlay overlay;

    public Overlay overlay() {
        return overlay;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }
}

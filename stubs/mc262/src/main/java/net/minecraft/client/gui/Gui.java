/*
 * Stand-in of the game's GUI: it holds the HUD and the open screen; setScreen tells the old screen
 * it was removed, makes the new one current and tells a mod loader's hooks (LoaderHooks) it opened.
 * On 26.1 the GUI draws the HUD (extractRenderState, one return, the shape the 26.1 HUD hook
 * matches).
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.LoaderHooks;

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
        if (screen != null) {
            Window window = Minecraft.getInstance().getWindow();
            LoaderHooks.loader().screenOpened(Minecraft.getInstance(), screen, window.getGuiScaledWidth(),
                    window.getGuiScaledHeight());
        }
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

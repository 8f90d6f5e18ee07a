/*
 * Stand-in of the game's resource loading overlay: the logo and a bar of the reload's progress.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Stand-in: the loading overlay. */
public class LoadingOverlay extends Overlay {
    private static final Identifier LOGO = Identifier.withDefaultNamespace("textures/gui/title/mojangstudios.png");
    private float currentProgress;

    public void setProgress(float progress) {
        currentProgress = progress;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, LOGO, graphics.guiWidth() / 2 - 60, 60, 120, 60);
        graphics.fill(60, 140, 60 + (int) ((graphics.guiWidth() - 120) * currentProgress), 150, 0xFFFFFFFF);
    }

    /** 26.4: drawn as above, with the graphics alone. */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        extractRenderState(graphics, graphics.mouseX(), graphics.mouseY(), graphics.partialTicks());
    }
}

/*
 * Stand-in of the game's slider: a widget with a value from 0 to 1, drawn as its track, its knob
 * (8 units wide, at the value's place along the track) and its message: two sprite calls, the
 * track's and the knob's, in the order the menu style's slider parts name them (with the renderpearl
 * pipeline on 26.3, a GUI pipeline on 26.4).
 */
package net.minecraft.client.gui.components;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiPipeline;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Stand-in: a slider. */
public abstract class AbstractSliderButton extends AbstractWidget {
    private static final Identifier SLIDER = Identifier.withDefaultNamespace("widget/slider");
    private static final Identifier HANDLE = Identifier.withDefaultNamespace("widget/slider_handle");
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (Minecraft.PEARL) {
            RenderPipeline pipeline = (RenderPipeline) RenderPipelines.GUI_TEXTURED;
            graphics.blitSprite(pipeline, SLIDER, getX(), getY(), getWidth(), getHeight());
            graphics.blitSprite(pipeline, HANDLE, getX() + (int) (value * (width - 8)), getY(), 8, getHeight());
        } else {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLIDER, getX(), getY(), getWidth(), getHeight());
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HANDLE, getX() + (int) (value * (width - 8)), getY(), 8,
                    getHeight());
        }
        graphics.text(Minecraft.getInstance().font, getMessage(), getX() + 4, getY() + (getHeight() - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    /** 26.4: the sprites with a GUI pipeline. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics) {
        graphics.blitSprite__only264(GuiPipeline.TEXTURED, SLIDER, getX(), getY(), getWidth(), getHeight());
        graphics.blitSprite__only264(GuiPipeline.TEXTURED, HANDLE, getX() + (int) (value * (width - 8)), getY(), 8,
                getHeight());
        graphics.text(Minecraft.getInstance().font, getMessage(), getX() + 4, getY() + (getHeight() - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }
}

/*
 * Stand-in of the game's render pipeline constants: the textured GUI pipeline and the crosshair's.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/** Stand-in: the game's pipelines. */
public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");

    private RenderPipelines() {
    }

    public static final RenderPipeline CROSSHAIR = new RenderPipeline("crosshair");
}

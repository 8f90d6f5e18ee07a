/*
 * Stand-in of the game's render pipeline constants: the textured GUI pipeline and the crosshair's,
 * renderpearl pipelines on 26.3 and 26.4.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.client.Minecraft;

/** Stand-in: the game's pipelines. */
public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = pipeline("gui_textured");

    private RenderPipelines() {
    }

    public static final RenderPipeline CROSSHAIR = pipeline("crosshair");

    private static RenderPipeline pipeline(String name) {
        return Minecraft.PEARL ? new com.mojang.renderpearl.api.pipeline.RenderPipeline(name) : new RenderPipeline(name);
    }
}

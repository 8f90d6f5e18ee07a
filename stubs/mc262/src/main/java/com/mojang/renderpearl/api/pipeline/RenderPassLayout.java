/*
 * Stand-in of the 26.4 render pass layout, named in the renderpearl API: a label, the colour
 * format and the number of colour attachments, and its subpasses, which pipelines compile for.
 */
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

/** Stand-in: the layout of a render pass of 26.4. */
public record RenderPassLayout(String label, GpuFormat colorFormat, int colorAttachments) {
    public static RenderPassLayout simple(String label, GpuFormat colorFormat, int colorAttachments) {
        return new RenderPassLayout(label, colorFormat, colorAttachments);
    }

    public Subpass subpass(int index) {
        return new Subpass(this, index);
    }

    /** Stand-in: a subpass of a render pass layout. */
    public record Subpass(RenderPassLayout layout, int index) {
    }
}

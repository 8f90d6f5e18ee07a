/*
 * Stand-in of the 26.3 and 26.4 render pipeline, named in the renderpearl API: the 26.2 pipeline
 * under its new name, so the pipeline constants hold one on those releases.
 */
package com.mojang.renderpearl.api.pipeline;

/** Stand-in: a render pipeline of 26.3 and 26.4. */
public class RenderPipeline extends com.mojang.blaze3d.pipeline.RenderPipeline {
    public RenderPipeline(String name) {
        super(name);
    }
}

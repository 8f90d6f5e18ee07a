/*
 * Stand-in of the 26.3 and 26.4 render pipeline, named in the renderpearl API: the 26.2 pipeline
 * under its new name, so the pipeline constants hold one on those releases, and 26.3's builder,
 * which builds one.
 */
package com.mojang.renderpearl.api.pipeline;

/** Stand-in: a render pipeline of 26.3 and 26.4. */
public class RenderPipeline extends com.mojang.blaze3d.pipeline.RenderPipeline {
    public RenderPipeline(String name) {
        super(name);
    }

    RenderPipeline(String name, ColorTargetState colorTargetState) {
        super(name, colorTargetState);
    }

    /** 26.3: a pipeline described from the snippets given (none here) on. */
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    /** Stand-in: a shared part of 26.3 pipeline descriptions. */
    public static class Snippet {
    }

    /** Stand-in: a 26.3 pipeline being described. */
    public static class Builder extends com.mojang.blaze3d.pipeline.RenderPipeline.Builder {
        @Override
        public RenderPipeline build() {
            return new RenderPipeline(location.toString(), colorTargetState);
        }
    }
}

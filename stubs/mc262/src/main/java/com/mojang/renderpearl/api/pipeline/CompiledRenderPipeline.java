/*
 * Stand-in of the 26.3 and 26.4 compiled render pipeline, named in the renderpearl API: the
 * pipeline it was compiled from (no shader is compiled here), and the pending compile that
 * finishes into it.
 */
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.renderpearl.util.UncheckedAutoCloseable;

/** Stand-in: a compiled pipeline of 26.3 and 26.4. */
public record CompiledRenderPipeline(RenderPipeline pipeline) implements UncheckedAutoCloseable {
    /** Frees nothing: nothing was compiled. */
    @Override
    public void close() {
    }

    /** Stand-in: a compile that has run, finished on the thread that uses it. */
    public record Pending(CompiledRenderPipeline compiled) {
        public CompiledRenderPipeline finishCompile() {
            return compiled;
        }
    }
}

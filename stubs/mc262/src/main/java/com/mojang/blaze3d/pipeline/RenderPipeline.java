/*
 * Stand-in of the game's render pipeline: a named value, nothing more. 26.3 and 26.4 name it in
 * the renderpearl API (com.mojang.renderpearl.api.pipeline.RenderPipeline, a subclass here, so
 * one pipeline constant holds either release's value).
 */
package com.mojang.blaze3d.pipeline;

/** Stand-in: a render pipeline. */
public class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}

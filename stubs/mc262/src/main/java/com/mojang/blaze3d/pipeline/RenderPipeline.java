/*
 * Stand-in of the game's render pipeline: a named value, and (26.4) one described through its
 * builder, named by its location, with the colour target state it draws with (the rest of the
 * description is taken and not kept: no shader runs here). 26.3 names it in the renderpearl API
 * (com.mojang.renderpearl.api.pipeline.RenderPipeline, a subclass here, so one pipeline constant
 * holds either release's value).
 */
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import net.minecraft.resources.Identifier;

/** Stand-in: a render pipeline. */
public class RenderPipeline {
    private final String name;
    private final ColorTargetState colorTargetState;

    public RenderPipeline(String name) {
        this(name, null);
    }

    protected RenderPipeline(String name, ColorTargetState colorTargetState) {
        this.name = name;
        this.colorTargetState = colorTargetState;
    }

    public String name() {
        return name;
    }

    public ColorTargetState colorTargetState() {
        return colorTargetState;
    }

    /** 26.4: a pipeline described from the snippets given (none here) on. */
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    /** Stand-in: a shared part of pipeline descriptions. */
    public static class Snippet {
    }

    /** Stand-in: a pipeline being described. */
    public static class Builder {
        protected Identifier location;
        protected ColorTargetState colorTargetState;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            colorTargetState = state;
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location.toString(), colorTargetState);
        }
    }
}

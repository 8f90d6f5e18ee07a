/*
 * Stand-in of the 26.3 and 26.4 bind group layout, named in the renderpearl API: the uniforms a
 * pipeline binds, by name, with their types, made by its builder.
 */
package com.mojang.renderpearl.api.pipeline;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in: the uniforms of a pipeline, 26.3 and 26.4. */
public record BindGroupLayout(Map<String, UniformType> uniforms) {
    public static Builder builder() {
        return new Builder();
    }

    /** Stand-in: a bind group layout being built. */
    public static class Builder {
        private final Map<String, UniformType> uniforms = new LinkedHashMap<>();

        public Builder withUniform(String name, UniformType type) {
            uniforms.put(name, type);
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(uniforms);
        }
    }
}

/*
 * Stand-in of the 26.4 source of shaders: a shader's text by its id and stage, which a caller
 * serves when it compiles a pipeline.
 */
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.shaders.ShaderType;
import net.minecraft.resources.Identifier;

/** Stand-in: shader sources of 26.4. */
public interface ShaderSource {
    String get(Identifier id, ShaderType type);
}

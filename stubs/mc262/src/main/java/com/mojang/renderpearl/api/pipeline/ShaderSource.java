/*
 * Stand-in of the 26.3 source of shaders, named in the renderpearl API: a shader's text by its id
 * and stage, which a caller serves when it compiles a pipeline.
 */
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.shaders.ShaderType;
import net.minecraft.resources.Identifier;

/** Stand-in: shader sources of 26.3. */
public interface ShaderSource {
    String get(Identifier id, ShaderType type);
}

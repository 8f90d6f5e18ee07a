/*
 * Stand-in of the 26.3 and 26.4 uniform types of a bind group, named in the renderpearl API.
 */
package com.mojang.renderpearl.api.pipeline;

/** Stand-in: the type of a pipeline's uniform, 26.3 and 26.4. */
public enum UniformType {
    UNIFORM_BUFFER, COMBINED_IMAGE_SAMPLER
}

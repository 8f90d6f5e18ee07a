/*
 * Stand-in of the 26.3 and 26.4 blend functions, named in the renderpearl API: translucent, the
 * one a pass uses (see RenderPass for what it does to the target).
 */
package com.mojang.renderpearl.api.pipeline;

/** Stand-in: a blend function of 26.3 and 26.4. */
public enum BlendFunction {
    TRANSLUCENT
}

/*
 * Stand-in of the 26.3 and 26.4 primitive topologies, named in the renderpearl API.
 */
package com.mojang.renderpearl.api.pipeline;

/** Stand-in: how a pipeline's vertices form primitives, 26.3 and 26.4. */
public enum PrimitiveTopology {
    TRIANGLES
}

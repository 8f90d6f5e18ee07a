/*
 * Stand-in of the game's vertex format: a named value, with the primitive modes.
 */
package com.mojang.blaze3d.vertex;

/** Stand-in: a vertex format. */
public record VertexFormat(String name) {
    /** Stand-in: how vertices form primitives. */
    public enum Mode {
        TRIANGLES, QUADS
    }
}

/*
 * Stand-in of the game's order for translucent quads; the stand-in sorts nothing.
 */
package com.mojang.blaze3d.vertex;

/** Stand-in: a vertex sorting. */
public class VertexSorting {
}

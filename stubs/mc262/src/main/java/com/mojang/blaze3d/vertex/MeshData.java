/*
 * Stand-in of the game's mesh built from a buffer (26.1 draws one per render type); the stand-in
 * keeps no geometry in it.
 */
package com.mojang.blaze3d.vertex;

/** Stand-in: a built mesh. */
public final class MeshData {
}

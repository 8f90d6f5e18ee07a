/*
 * Stand-in of the game's vertex format constants: position, texture and colour.
 */
package com.mojang.blaze3d.vertex;

/** Stand-in: the game's vertex formats. */
public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");

    private DefaultVertexFormat() {
    }
}

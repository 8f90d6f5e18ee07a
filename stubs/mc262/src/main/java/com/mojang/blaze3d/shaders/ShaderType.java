/*
 * Stand-in of the game's shader types (26.3 names them here, 26.4 in the renderpearl API).
 */
package com.mojang.blaze3d.shaders;

/** Stand-in: a shader stage. */
public enum ShaderType {
    VERTEX, FRAGMENT
}

/*
 * Stand-in of the game's texture filter modes.
 */
package com.mojang.blaze3d.textures;

/** Stand-in: texture filtering. */
public enum FilterMode {
    NEAREST, LINEAR
}

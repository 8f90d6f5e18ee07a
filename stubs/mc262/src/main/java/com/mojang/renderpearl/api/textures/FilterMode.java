/*
 * Stand-in of the 26.3 and 26.4 texture filter modes, named in the renderpearl API.
 */
package com.mojang.renderpearl.api.textures;

/** Stand-in: texture filtering of 26.3 and 26.4. */
public enum FilterMode {
    NEAREST, LINEAR
}

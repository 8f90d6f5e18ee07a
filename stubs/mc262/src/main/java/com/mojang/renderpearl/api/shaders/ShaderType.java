/*
 * Stand-in of the 26.4 shader types, named in the renderpearl API.
 */
package com.mojang.renderpearl.api.shaders;

/** Stand-in: a shader stage of 26.4. */
public enum ShaderType {
    VERTEX, FRAGMENT
}

/*
 * Stand-in of the 26.3 and 26.4 GPU texture formats, named in the renderpearl API: the 26.2
 * formats under their new name.
 */
package com.mojang.renderpearl.api;

/** Stand-in: a texture format of 26.3 and 26.4. */
public enum GpuFormat {
    RGBA8, DEPTH32
}

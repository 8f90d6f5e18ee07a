/*
 * Stand-in of the game's GPU texture formats.
 */
package com.mojang.blaze3d;

/** Stand-in: a texture format. */
public enum GpuFormat {
    RGBA8, DEPTH32
}

/*
 * Stand-in of the 26.4 GPU command encoder, named in the renderpearl API: the 26.2 encoder under
 * its new name.
 */
package com.mojang.renderpearl.api.commands;

/** Stand-in: a command encoder of 26.4. */
public class CommandEncoder extends com.mojang.blaze3d.systems.CommandEncoder {
}

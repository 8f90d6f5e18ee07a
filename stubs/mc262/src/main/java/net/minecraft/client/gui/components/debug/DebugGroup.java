/*
 * Stand-in of a 26.4 debug screen group: its title, if any.
 */
package net.minecraft.client.gui.components.debug;

import net.minecraft.network.chat.Component;

/** Stand-in: a group of debug rows (26.4). */
public record DebugGroup(Component title) {
}

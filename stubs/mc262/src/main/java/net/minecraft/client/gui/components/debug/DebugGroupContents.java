/*
 * Stand-in of what a 26.4 debug group shows in a frame: its lines, its facts (name and value) and
 * its charts.
 */
package net.minecraft.client.gui.components.debug;

import java.util.List;

import com.mojang.datafixers.util.Pair;
import net.minecraft.network.chat.Component;

/** Stand-in: a debug group's rows of a frame (26.4). */
public record DebugGroupContents(DebugGroup group, List<String> lines, List<Pair<String, Component>> facts,
                                 List<DebugCustomRenderer> customRenderers) {
}

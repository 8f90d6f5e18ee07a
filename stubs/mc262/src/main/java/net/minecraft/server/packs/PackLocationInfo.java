/*
 * Stand-in of the game's description of where a pack comes from: its id, title, source and, for a
 * pack the game knows, which one.
 */
package net.minecraft.server.packs;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackSource;

/** Stand-in: a pack's origin. */
public record PackLocationInfo(String id, Component title, PackSource source, Optional<String> knownPackInfo) {
}

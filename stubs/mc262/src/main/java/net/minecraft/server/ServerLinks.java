/*
 * Stand-in of the game's links a server offers its players.
 */
package net.minecraft.server;

import java.util.List;

/** Stand-in: server links. */
public record ServerLinks(List<String> entries) {
    public static final ServerLinks EMPTY = new ServerLinks(List.of());
}

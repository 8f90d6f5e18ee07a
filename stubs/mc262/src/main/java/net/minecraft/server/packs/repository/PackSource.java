/*
 * Stand-in of the game's pack sources: where a pack comes from (the player's own, built in, or
 * sent by the server).
 */
package net.minecraft.server.packs.repository;

/** Stand-in: the source of a pack. */
public interface PackSource {
    PackSource DEFAULT = new Named("default");
    PackSource BUILT_IN = new Named("builtin");
    PackSource SERVER = new Named("server");

    /** A source known by its name. */
    record Named(String name) implements PackSource {
    }
}

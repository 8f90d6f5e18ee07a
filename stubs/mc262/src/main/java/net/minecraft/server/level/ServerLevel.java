/*
 * Stand-in of the game's server level; the stand-in has no server, so none exists.
 */
package net.minecraft.server.level;

/** Stand-in: a server level. */
public final class ServerLevel {
    private ServerLevel() {
    }
}

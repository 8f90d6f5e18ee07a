/*
 * Stand-in of the game's token of a loading run that a resource reload belongs to; the stand-in's
 * reloads belong to none.
 */
package net.minecraft.client;

/** Stand-in: a loading run. */
public final class GameLoadCookie {
    private GameLoadCookie() {
    }
}

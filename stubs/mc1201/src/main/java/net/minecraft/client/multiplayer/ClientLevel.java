/*
 * Stand-in of the game's client level: present once the client has entered one, nothing more.
 */
package net.minecraft.client.multiplayer;

/** Stand-in: the client level. */
public class ClientLevel {
}

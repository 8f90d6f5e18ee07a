/*
 * Stand-in of the game's local player: present while a level is loaded, nothing more.
 */
package net.minecraft.client.player;

/** Stand-in: the local player. */
public class LocalPlayer {
}

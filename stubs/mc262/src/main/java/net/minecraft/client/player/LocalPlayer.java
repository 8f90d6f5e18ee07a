/*
 * Stand-in of the game's local player: present while a level is loaded, with the keyboard input
 * that reads the movement keys of the client's options.
 */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;

/** Stand-in: the local player. */
public class LocalPlayer extends AbstractClientPlayer {
    public final KeyboardInput input = new KeyboardInput(Minecraft.getInstance().options);
}

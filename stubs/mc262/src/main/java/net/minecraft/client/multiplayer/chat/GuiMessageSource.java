/*
 * Stand-in of the game's kinds of chat message source.
 */
package net.minecraft.client.multiplayer.chat;

/** Stand-in: where a chat message came from. */
public enum GuiMessageSource {
    PLAYER, SYSTEM
}

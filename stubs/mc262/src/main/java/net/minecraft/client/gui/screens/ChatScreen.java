/*
 * Stand-in of the game's chat screen: open while the player types a chat line; the chat is focused
 * then.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in: the chat screen. */
public class ChatScreen extends Screen {
    public ChatScreen() {
        super(Component.translatable("chat_screen.title"));
    }
}

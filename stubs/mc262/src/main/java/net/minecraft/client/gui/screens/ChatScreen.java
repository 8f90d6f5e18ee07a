/*
 * Stand-in of the game's chat screen: the line being typed starts as the text it opens with.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in: the chat screen. */
public class ChatScreen extends Screen {
    protected final String initial;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }
}

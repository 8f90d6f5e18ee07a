/*
 * Stand-in of the game's chat message as the chat keeps it, and of one line of it as the chat
 * shows it (the last line of a message ends its entry).
 */
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.FormattedCharSequence;

/** Stand-in: a chat message. */
public record GuiMessage(int addedTime, Component content, MessageSignature signature, GuiMessageSource source,
                         GuiMessageTag tag) {
    /** Stand-in: a shown chat line. */
    public record Line(int addedTime, FormattedCharSequence content, GuiMessageTag tag, boolean endOfEntry) {
    }
}

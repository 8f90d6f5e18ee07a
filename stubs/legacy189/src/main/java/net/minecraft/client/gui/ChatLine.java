/*
 * Stand-in of the 1.8.9 game's chat line: the message, its id and when it was printed.
 */
package net.minecraft.client.gui;

import net.minecraft.util.IChatComponent;

/** Stand-in: one printed chat message. */
public class ChatLine {
    private final int updateCounterCreated;
    private final IChatComponent lineString;
    private final int chatLineID;

    public ChatLine(int updateCounter, IChatComponent lineString, int chatLineID) {
        this.updateCounterCreated = updateCounter;
        this.lineString = lineString;
        this.chatLineID = chatLineID;
    }

    public IChatComponent getChatComponent() {
        return lineString;
    }

    public int getUpdatedCounter() {
        return updateCounterCreated;
    }

    public int getChatLineID() {
        return chatLineID;
    }
}

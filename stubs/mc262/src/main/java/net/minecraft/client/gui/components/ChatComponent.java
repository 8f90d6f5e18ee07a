/*
 * Stand-in of the game's chat window; what a connection hands on of it (its state).
 */
package net.minecraft.client.gui.components;

import java.util.List;

/** Stand-in: the chat window. */
public class ChatComponent {
    /** Stand-in: the chat's messages and history, kept across a connection change. */
    public record State(List<String> messages, List<String> history) {
    }
}

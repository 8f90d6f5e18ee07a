/*
 * Stand-in of the 1.8.9 game's chat component: text with siblings appended.
 */
package net.minecraft.util;

/** Stand-in: a chat message. */
public interface IChatComponent {
    String getUnformattedText();

    String getFormattedText();

    IChatComponent appendText(String text);
}

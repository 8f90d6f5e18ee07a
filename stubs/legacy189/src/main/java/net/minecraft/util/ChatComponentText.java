/*
 * Stand-in of the 1.8.9 game's plain text chat component.
 */
package net.minecraft.util;

/** Stand-in: a chat message of plain text. */
public class ChatComponentText implements IChatComponent {
    private final StringBuilder text;

    public ChatComponentText(String msg) {
        text = new StringBuilder(msg);
    }

    @Override
    public String getUnformattedText() {
        return text.toString().replaceAll("\u00a7.", "");
    }

    @Override
    public String getFormattedText() {
        return text.toString();
    }

    @Override
    public IChatComponent appendText(String more) {
        text.append(more);
        return this;
    }
}

/*
 * Stand-in of the game's chat message tag: the indicator colour and the log tag a message is shown
 * with.
 */
package net.minecraft.client.multiplayer.chat;

/** Stand-in: a chat message tag. */
public record GuiMessageTag(int indicatorColor, String logTag) {
    public static GuiMessageTag system() {
        return new GuiMessageTag(0x999999, "System");
    }
}

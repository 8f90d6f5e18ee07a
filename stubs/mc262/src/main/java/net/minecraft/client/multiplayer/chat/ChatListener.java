/*
 * Stand-in of the game's chat listener: system messages from the server go to the chat, or to the
 * action bar when they are overlay messages (on 26.1 the GUI's, after it the HUD's). Messages held
 * back by the chat delay wait in a queue (the stand-in delays none).
 */
package net.minecraft.client.multiplayer.chat;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Stand-in: receives chat from the connection. */
public class ChatListener {
    private final Minecraft minecraft;
    private final Deque<Component> delayedMessageQueue = new ArrayDeque<>();

    public ChatListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleSystemMessage(Component message, boolean overlay) {
        // 26.1 keeps the action bar message on the GUI, later releases on its HUD.
        if (overlay && Minecraft.RELEASE.equals("26.1")) minecraft.gui.setOverlayMessage(message);
        else if (overlay) minecraft.gui.hud.setOverlayMessage(message);
        else minecraft.gui.hud.getChat().addMessage(message);
    }

    public long queueSize() {
        return delayedMessageQueue.size();
    }
}

/*
 * Stand-in of the game's signed chat session of a player; what a player list entry carries of it.
 */
package net.minecraft.network.chat;

import java.util.UUID;

/** Stand-in: a chat session. */
public final class RemoteChatSession {
    private RemoteChatSession() {
    }

    /** Stand-in: the session as sent. */
    public record Data(UUID sessionId) {
    }
}

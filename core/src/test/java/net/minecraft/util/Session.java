/* Test fake of the 1.8.9 login session for ReplayPlaybackTest: the player's name. */
package net.minecraft.util;

public class Session {
    private final String username;

    public Session(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}

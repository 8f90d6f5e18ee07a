/*
 * Stand-in of the 1.8.9 game's sign-in session: the player's name (no sign-in service here).
 */
package net.minecraft.util;

/** Stand-in: the signed-in player. */
public class Session {
    private final String username;

    public Session(String username) {
        this.username = username;
    }

    /** A session signed in as usernameIn (id, access token and account type are kept by the real one). */
    public Session(String usernameIn, String playerIDIn, String token, String sessionTypeIn) {
        this(usernameIn);
    }

    public String getUsername() {
        return username;
    }
}

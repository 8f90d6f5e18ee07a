/*
 * Stand-in of the game's signed-in user: the name, profile id and access token the client signed
 * in with (an empty token when it did not).
 */
package net.minecraft.client;

import java.util.UUID;

/** Stand-in: the user. */
public class User {
    private final String name;
    private final UUID profileId;
    private final String accessToken;

    public User(String name, UUID profileId, String accessToken) {
        this.name = name;
        this.profileId = profileId;
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public UUID getProfileId() {
        return profileId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}

/*
 * Stand-in of authlib's game profile (the library the 1.8.9 game ships): a player's id and name.
 */
package com.mojang.authlib;

import java.util.UUID;

/** Stand-in: a player's profile. */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    /** A profile known by name only (the stand-in's server sends no ids). */
    public GameProfile(String name) {
        this(UUID.nameUUIDFromBytes(name.getBytes(java.nio.charset.StandardCharsets.UTF_8)), name);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

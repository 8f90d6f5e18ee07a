/*
 * Stand-in of authlib's game profile (the library the 1.8.9 game ships): a player's name.
 */
package com.mojang.authlib;

/** Stand-in: a player's profile. */
public class GameProfile {
    private final String name;

    public GameProfile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

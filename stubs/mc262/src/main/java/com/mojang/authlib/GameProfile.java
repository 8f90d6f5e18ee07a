/*
 * Stand-in of the sign-in library's player profile: the player's id and name.
 */
package com.mojang.authlib;

import java.util.UUID;

/** Stand-in: a player profile. */
public record GameProfile(UUID id, String name) {
}

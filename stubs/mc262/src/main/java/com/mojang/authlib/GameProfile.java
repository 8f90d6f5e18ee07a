/*
 * Stand-in of the sign-in library's game profile: a player's id and name.
 */
package com.mojang.authlib;

import java.util.UUID;

/** Stand-in: a player profile. */
public record GameProfile(UUID id, String name) {
}

/*
 * Stand-in of the sign-in library's session service as 26.2 types it; its join is the
 * SessionService's.
 */
package com.mojang.authlib.minecraft;

/** Stand-in: the session service. */
public interface MinecraftSessionService extends SessionService {
}

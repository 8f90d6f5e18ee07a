/*
 * Stand-in of the game's sign-in services: the session service the client joins servers through.
 */
package net.minecraft.server;

import com.mojang.authlib.minecraft.MinecraftSessionService;

/** Stand-in: the sign-in services. */
public record Services(MinecraftSessionService sessionService) {
}

/*
 * Stand-in of the game's sign-in services: the session service the client joins servers through,
 * which 26.3 and 26.4 type as a SessionService.
 */
package net.minecraft.server;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.minecraft.SessionService;

/** Stand-in: the sign-in services. */
public record Services(MinecraftSessionService sessionService) {
    public SessionService sessionService__263() {
        return sessionService;
    }
}

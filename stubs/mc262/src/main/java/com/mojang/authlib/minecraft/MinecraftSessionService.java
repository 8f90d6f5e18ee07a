/*
 * Stand-in of the sign-in library's session service: the client joins a server's session with its
 * profile id, its access token and the server's id.
 */
package com.mojang.authlib.minecraft;

import java.util.UUID;

/** Stand-in: the session service. */
public interface MinecraftSessionService {
    void joinServer(UUID profileId, String authenticationToken, String serverId);
}

/*
 * Stand-in of the sign-in library's session service as 26.3 and 26.4 type it: the client joins a
 * server's session with its profile id, its access token and the server's id.
 */
package com.mojang.authlib.minecraft;

import java.util.UUID;

/** Stand-in: the session service (26.3, 26.4). */
public interface SessionService {
    void joinServer(UUID profileId, String authenticationToken, String serverId);
}

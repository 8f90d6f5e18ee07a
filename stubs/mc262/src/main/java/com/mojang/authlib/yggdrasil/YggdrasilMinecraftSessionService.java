/*
 * Stand-in of the sign-in library's session service. Its join address is the session host it is
 * made with plus "/session/minecraft/join"; the client sets that host from the standin.sessionHost
 * setting, this machine unless told otherwise. joinServer reaches no service: it keeps each join
 * (profile id and server id, never the token) for the script or a test to read.
 */
package com.mojang.authlib.yggdrasil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.minecraft.MinecraftSessionService;

/** Stand-in: the session service of a session host. */
public class YggdrasilMinecraftSessionService implements MinecraftSessionService {
    /** The joins made, in order. */
    public final List<Join> joins = new CopyOnWriteArrayList<>();
    private final URL joinUrl;

    public YggdrasilMinecraftSessionService(String sessionHost) {
        try {
            joinUrl = URI.create(sessionHost + "/session/minecraft/join").toURL();
        } catch (MalformedURLException bad) {
            throw new IllegalArgumentException(sessionHost, bad);
        }
    }

    @Override
    public void joinServer(UUID profileId, String authenticationToken, String serverId) {
        joins.add(new Join(profileId, serverId));
    }

    /** Stand-in: one join of a server's session. */
    public record Join(UUID profileId, String serverId) {
    }
}

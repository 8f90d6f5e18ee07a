/*
 * Stand-in of the sign-in library's session service on 26.3 and 26.4: the 26.2 one (it keeps each
 * join and reaches no service) with its addresses in a discovery made on the same session host.
 */
package com.mojang.authlib.services;

import java.util.Map;

import com.mojang.authlib.services.response.discovery.Service;
import com.mojang.authlib.yggdrasil.YggdrasilMinecraftSessionService;

/** Stand-in: the session service of a session host (26.3, 26.4). */
public class MinecraftServicesSessionService extends YggdrasilMinecraftSessionService {
    private final ServiceDiscovery discoveryService;

    public MinecraftServicesSessionService(String sessionHost) {
        super(sessionHost);
        discoveryService = new ServiceDiscovery(Map.of(Service.SESSION, sessionHost + "/session/minecraft/"));
    }
}

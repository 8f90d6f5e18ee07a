/*
 * Stand-in of patchy's blocked-server list (a library the 1.8.9 game ships; the real list comes
 * from a service that can't be had here): the host names given in standin.blockedServers
 * (comma separated; by default the stand-in's own server, so the bypass has something to do).
 */
package com.mojang.patchy;

import java.util.Arrays;
import java.util.Locale;

/** Stand-in: servers the game refuses to join. */
public class BlockedServers {
    private static final String[] BLOCKED = System.getProperty("standin.blockedServers", "localhost").split(",");

    public static boolean isBlockedServer(String server) {
        return Arrays.asList(BLOCKED).contains(server.toLowerCase(Locale.ROOT));
    }
}

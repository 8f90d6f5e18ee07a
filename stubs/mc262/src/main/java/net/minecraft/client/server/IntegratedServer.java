/*
 * Stand-in of the game's singleplayer server: a server over a world folder.
 */
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/** Stand-in: the singleplayer server. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldDirectory) {
        super(worldDirectory);
    }
}

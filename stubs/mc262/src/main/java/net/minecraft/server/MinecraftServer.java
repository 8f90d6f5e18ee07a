/*
 * Stand-in of the game's server: the folder of the world it runs, and the paths in it.
 */
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

/** Stand-in: a server. */
public abstract class MinecraftServer {
    private final Path worldDirectory;

    protected MinecraftServer(Path worldDirectory) {
        this.worldDirectory = worldDirectory;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDirectory.resolve(resource.id());
    }
}

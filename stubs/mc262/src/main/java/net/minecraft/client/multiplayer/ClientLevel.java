/*
 * Stand-in of the game's client level: a level in the overworld unless another dimension is named,
 * with its scoreboard.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

/** Stand-in: the client level. */
public class ClientLevel extends Level {
    public ClientLevel() {
        this(OVERWORLD);
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    // Chat, HUD and screens: the level's scoreboard.
    private final Scoreboard scoreboard = new Scoreboard();

    public Scoreboard getScoreboard() {
        return scoreboard;
    }
}

/*
 * Stand-in of the game's client level: a level in the overworld unless another dimension is named,
 * with the players in it (the local player once it enters, others as a test adds them).
 */
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Stand-in: the client level. */
public class ClientLevel extends Level {
    public ClientLevel() {
        this(OVERWORLD);
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    // Cosmetics, emotes and badges: the players in the level.
    private final List<AbstractClientPlayer> players = new CopyOnWriteArrayList<>();

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    public void addPlayer(AbstractClientPlayer player) {
        players.add(player);
    }
}

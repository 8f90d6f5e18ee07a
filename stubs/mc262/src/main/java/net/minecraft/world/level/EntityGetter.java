/*
 * Stand-in of the game's view of the entities in a level: its players, and a player found by its
 * id among them.
 */
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Stand-in: the entities of a level. */
public interface EntityGetter {
    List<? extends Player> players();

    default Player getPlayerByUUID(UUID id) {
        for (Player player : players()) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }
}

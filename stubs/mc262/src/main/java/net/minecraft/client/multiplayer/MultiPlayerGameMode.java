/*
 * Stand-in of the game's client game mode controller: the local player's game mode, survival
 * until set.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

/** Stand-in: the game mode controller. */
public class MultiPlayerGameMode {
    private GameType playerMode = GameType.SURVIVAL;

    public GameType getPlayerMode() {
        return playerMode;
    }

    public void setLocalMode(GameType mode) {
        playerMode = mode;
    }
}

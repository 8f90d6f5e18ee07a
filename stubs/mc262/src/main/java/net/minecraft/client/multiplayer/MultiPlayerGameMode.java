/*
 * Stand-in of the game's client game mode controller: the player's mode and the one before it,
 * survival in a level entered without a server's word.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

/** Stand-in: the game mode controller. */
public class MultiPlayerGameMode {
    private GameType playerMode, previousPlayerMode;

    public MultiPlayerGameMode(GameType playerMode, GameType previousPlayerMode) {
        this.playerMode = playerMode;
        this.previousPlayerMode = previousPlayerMode;
    }

    public GameType getPlayerMode() {
        return playerMode;
    }

    public GameType getPreviousPlayerMode() {
        return previousPlayerMode;
    }

    public void setLocalMode(GameType mode) {
        previousPlayerMode = playerMode;
        playerMode = mode;
    }
}

/*
 * Stand-in of the game's client game mode controller: the player's mode and the one before it,
 * survival in a level entered without a server's word, and the local player's attacks and item
 * uses. attack has the player attack the target (the call the melee hooks follow); useItem has the
 * stack in the hand use itself in the player's level (the call the item use hook follows) and
 * answers its result.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

    public void attack(Player player, Entity target) {
        player.attack(target);
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        InteractionResult result = stack.use(player.level(), player, hand);
        return result;
    }
}

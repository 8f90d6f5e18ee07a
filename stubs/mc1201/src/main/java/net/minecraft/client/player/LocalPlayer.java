/*
 * Stand-in of the game's local player: present while a level is loaded, named by the signed-in
 * user.
 */
package net.minecraft.client.player;

import net.minecraft.world.entity.LivingEntity;

/** Stand-in: the local player. */
public class LocalPlayer extends LivingEntity {
    private final String name;

    public LocalPlayer(String name) {
        this.name = name;
    }

    @Override
    public String getScoreboardName() {
        return name;
    }
}

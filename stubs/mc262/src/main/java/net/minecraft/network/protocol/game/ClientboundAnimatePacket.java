/*
 * Stand-in of the game's animate packet: an entity and what it did (the game's action numbers).
 * The stand-in's packet carries the entity itself in place of its network id.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;

/** Stand-in: an entity's animation sent by the server. */
public class ClientboundAnimatePacket {
    public static final int SWING_MAIN_HAND = 0;
    public static final int CRITICAL_HIT = 4;
    public static final int MAGIC_CRITICAL_HIT = 5;

    private final Entity entity;
    private final int action;

    public ClientboundAnimatePacket(Entity entity, int action) {
        this.entity = entity;
        this.action = action;
    }

    public Entity getEntity() {
        return entity;
    }

    public int getAction() {
        return action;
    }
}

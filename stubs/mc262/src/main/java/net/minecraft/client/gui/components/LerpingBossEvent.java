/*
 * Stand-in of the game's boss bar as the client shows it, by the id the server gave it.
 */
package net.minecraft.client.gui.components;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** Stand-in: a shown boss bar. */
public class LerpingBossEvent extends BossEvent {
    private final UUID id;

    public LerpingBossEvent(UUID id, Component name, float progress) {
        super(name, progress);
        this.id = id;
    }

    public UUID getId() {
        return id;
    }
}

/*
 * Stand-in of the game's equipment model info: the kinds of equipment layer, and a layer, its
 * texture and whether it takes the item's dye color.
 */
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

/** Stand-in: how equipment is drawn. */
public final class EquipmentClientInfo {
    private EquipmentClientInfo() {
    }

    /** Stand-in: where an equipment layer goes. */
    public enum LayerType {
        HUMANOID, HUMANOID_LEGGINGS, HUMANOID_BABY, WINGS
    }

    /** Stand-in: one equipment layer. */
    public record Layer(Identifier textureId, boolean dyeable) {
    }
}

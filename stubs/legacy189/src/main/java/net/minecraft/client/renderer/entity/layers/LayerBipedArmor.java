/*
 * Stand-in of the 1.8.9 game's armour layer of humanoid models.
 */
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.ModelBiped;

/** Stand-in: armour on a humanoid. */
public class LayerBipedArmor extends LayerArmorBase<ModelBiped> {
}

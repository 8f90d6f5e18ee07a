/*
 * Stand-in of the 1.8.9 game's inventory with potion effects: while the player has effects, the
 * container moves right to make room for their list (updateActivePotionEffects, the shape the
 * inventory layout site matches).
 */
package net.minecraft.client.renderer;

import java.util.List;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.item.ItemStack;

/** Stand-in: a container screen beside the player's potion effects. */
public abstract class InventoryEffectRenderer extends GuiContainer {
    private boolean hasActivePotionEffects;

    protected InventoryEffectRenderer(List<ItemStack> slots) {
        super(slots);
    }

    @Override
    public void initGui() {
        super.initGui();
        updateActivePotionEffects();
    }

    protected void updateActivePotionEffects() {
        if (!mc.thePlayer.getActivePotionEffects().isEmpty()) {
            guiLeft = (width - xSize) / 2 + 60;
            hasActivePotionEffects = true;
        } else {
            guiLeft = (width - xSize) / 2;
            hasActivePotionEffects = false;
        }
    }
}

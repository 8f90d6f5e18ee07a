/*
 * Stand-in of the 26.4 widget of a container slot: the slot, at its place; it draws nothing.
 */
package net.minecraft.client.gui.components.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

/** Stand-in: a slot's widget (26.4). */
public class SlotWidget extends AbstractWidget {
    private final Slot slot;

    public SlotWidget(Slot slot) {
        super(slot.x, slot.y, 16, 16, Component.empty());
        this.slot = slot;
    }

    public Slot slot() {
        return slot;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }
}

/*
 * Stand-in of the 1.8.9 game's container screens: the darkened backdrop, the container at guiLeft,
 * guiTop (xSize by ySize), its slots, and the tooltip of the stack under the pointer drawn through
 * this.renderToolTip, the call the inventory tooltip site surrounds.
 */
package net.minecraft.client.gui.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.main.Main;
import net.minecraft.item.ItemStack;

/** Stand-in: a screen showing a container. */
public abstract class GuiContainer extends GuiScreen {
    protected int xSize = 176;
    protected int ySize = 166;
    protected int guiLeft;
    protected int guiTop;
    protected final List<ItemStack> slots;

    protected GuiContainer(List<ItemStack> slots) {
        this.slots = slots;
    }

    @Override
    public void initGui() {
        guiLeft = (width - xSize) / 2;
        guiTop = (height - ySize) / 2;
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        backgroundDrawn = false;
        drawDefaultBackground();
        drawRect(guiLeft, guiTop, guiLeft + xSize, guiTop + ySize, 0xFFC6C6C6);
        ItemStack hovered = null;
        for (int i = 0; i < slots.size(); i++) {
            int x = guiLeft + 8 + i % 9 * 18;
            int y = guiTop + 84 + i / 9 * 18;
            drawRect(x, y, x + 16, y + 16, 0xFF8B8B8B);
            if (slots.get(i) != null && mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                hovered = slots.get(i);
            }
        }
        super.drawScreen(mouseX, mouseY, partialTicks);
        if (hovered != null) {
            this.renderToolTip(hovered, mouseX, mouseY);
        }
        Main.show("container", getClass().getSimpleName() + " at " + guiLeft + "," + guiTop
                + (backgroundDrawn ? ", backdrop drawn" : ", no backdrop")
                + (hovered == null ? "" : ", tooltip of " + hovered.getDisplayName()));
    }
}

/*
 * Stand-in of the 1.8.9 game's creative inventory: handleMouseInput reads the wheel
 * (Mouse.getEventDWheel, the call the creative tooltip site filters) to scroll the items, and a
 * search field filters them by name.
 */
package net.minecraft.client.gui.inventory;

import java.io.IOException;

import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.InventoryEffectRenderer;
import net.minecraft.entity.player.EntityPlayer;
import org.lwjgl.input.Mouse;

/** Stand-in: the creative inventory. */
public class GuiContainerCreative extends InventoryEffectRenderer {
    private GuiTextField searchField;
    private int currentScroll;

    public GuiContainerCreative(EntityPlayer player) {
        super(player.inventory.mainInventory);
    }

    @Override
    public void initGui() {
        super.initGui();
        searchField = new GuiTextField(0, fontRendererObj, guiLeft + 82, guiTop + 6, 89, fontRendererObj.FONT_HEIGHT);
        searchField.setFocused(true);
    }

    @Override
    public void handleMouseInput() throws IOException {
        super.handleMouseInput();
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            currentScroll = Math.max(0, currentScroll - Integer.signum(wheel));
        }
        Main.show("creative scroll", currentScroll);
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        if (!searchField.textboxKeyTyped(typedChar, keyCode)) {
            super.keyTyped(typedChar, keyCode);
        }
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        super.drawScreen(mouseX, mouseY, partialTicks);
        searchField.drawTextBox();
    }
}

/* Test fake of the 1.8.9 HUD for GameTransformerTest: the method the required HUD site matches. */
package net.minecraft.client.gui;

public class GuiIngame {
    public void renderGameOverlay(float partialTicks) {
    }
}

/*
 * Stand-in of the 1.8.9 game's button: position, size, label, id and state fields (the ones the
 * menu-style site reads and the core's title and multiplayer views read and move), its texture
 * and centred label drawn in drawButton, the hit test and the press sound.
 */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.client.audio.SoundHandler;
import net.minecraft.util.ResourceLocation;

/** Stand-in: a button. */
public class GuiButton extends Gui {
    static final ResourceLocation BUTTONS = new ResourceLocation("textures/gui/widgets.png");
    static final ResourceLocation BACKGROUND = new ResourceLocation("textures/gui/options_background.png");
    public int width;
    public int height;
    public int xPosition;
    public int yPosition;
    public String displayString;
    public int id;
    public boolean enabled = true;
    public boolean visible = true;
    protected boolean hovered;

    public GuiButton(int buttonId, int x, int y, String buttonText) {
        this(buttonId, x, y, 200, 20, buttonText);
    }

    public GuiButton(int buttonId, int x, int y, int widthIn, int heightIn, String buttonText) {
        id = buttonId;
        xPosition = x;
        yPosition = y;
        width = widthIn;
        height = heightIn;
        displayString = buttonText;
    }

    public void drawButton(Minecraft mc, int mouseX, int mouseY) {
        if (!visible) {
            return;
        }
        hovered = mouseX >= xPosition && mouseY >= yPosition && mouseX < xPosition + width
                && mouseY < yPosition + height;
        mc.getTextureManager().bindTexture(BUTTONS);
        drawTexturedModalRect(xPosition, yPosition, 0, hovered ? 86 : 66, width, height);
        String label = displayString;
        mc.fontRendererObj.drawStringWithShadow(label, xPosition + (width - mc.fontRendererObj.getStringWidth(label)) / 2f,
                yPosition + (height - 8) / 2f, enabled ? 0xE0E0E0 : 0xA0A0A0);
    }

    public boolean mousePressed(Minecraft mc, int mouseX, int mouseY) {
        return enabled && visible && mouseX >= xPosition && mouseY >= yPosition && mouseX < xPosition + width
                && mouseY < yPosition + height;
    }

    public void playPressSound(SoundHandler soundHandlerIn) {
        soundHandlerIn.playSound(PositionedSoundRecord.create(new ResourceLocation("gui.button.press"), 1.0F));
    }
}

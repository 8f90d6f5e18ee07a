/*
 * Stand-in of the 1.8.9 game's screen base class: its size, buttons and font, the input loop the
 * tick runs (mouse events to clicks and releases in GUI units, key events to keyTyped), button
 * clicks to actionPerformed, and the backgrounds and item tooltip the subclasses draw. The
 * methods the hook sites match have the game's names and shapes: drawWorldBackground,
 * drawBackground and drawDefaultBackground, renderToolTip calling drawHoveringText, handleInput's
 * Keyboard.next() loop, handleMouseInput and keyTyped. Each layout prints the screen's size.
 */
package net.minecraft.client.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.item.ItemStack;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** Stand-in: a screen. */
public class GuiScreen extends Gui {
    public Minecraft mc;
    protected RenderItem itemRender;
    public int width;
    public int height;
    protected List<GuiButton> buttonList = new ArrayList<>();
    protected FontRenderer fontRendererObj;
    /** Set when a backdrop was drawn (the stand-in's own, so what the backdrop sites did shows). */
    protected boolean backgroundDrawn;

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        for (GuiButton button : buttonList) {
            button.drawButton(mc, mouseX, mouseY);
        }
    }

    /** Escape closes the screen. */
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            mc.displayGuiScreen(null);
        }
    }

    /** The tooltip of stack at x, y. */
    protected void renderToolTip(ItemStack stack, int x, int y) {
        drawHoveringText(stack.getTooltip(), x, y);
    }

    /** Lines of text in a dark box right of x, y. */
    protected void drawHoveringText(List<String> lines, int x, int y) {
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, fontRendererObj.getStringWidth(line));
        }
        drawRect(x + 9, y - 15, x + 15 + width, y - 9 + lines.size() * 10, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            fontRendererObj.drawStringWithShadow(lines.get(i), x + 12, y - 12 + i * 10, -1);
        }
    }

    /** A left click on a button presses it: its sound, then actionPerformed. */
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) throws IOException {
        if (mouseButton != 0) {
            return;
        }
        for (GuiButton button : new ArrayList<>(buttonList)) {
            if (button.mousePressed(mc, mouseX, mouseY)) {
                button.playPressSound(mc.getSoundHandler());
                actionPerformed(button);
                return;
            }
        }
    }

    protected void mouseReleased(int mouseX, int mouseY, int state) {
    }

    protected void actionPerformed(GuiButton button) throws IOException {
    }

    /** Shown in mc at width by height (GUI units): the buttons are laid out again. */
    public void setWorldAndResolution(Minecraft mc, int width, int height) {
        this.mc = mc;
        this.itemRender = mc.getRenderItem();
        this.fontRendererObj = mc.fontRendererObj;
        this.width = width;
        this.height = height;
        buttonList.clear();
        initGui();
        Main.show("screen size", getClass().getSimpleName() + " " + width + "x" + height);
    }

    public void initGui() {
    }

    /** The tick's input: every mouse event, then every key event. */
    public void handleInput() throws IOException {
        while (Mouse.next()) {
            handleMouseInput();
        }
        while (Keyboard.next()) {
            handleKeyboardInput();
        }
    }

    /** One mouse event, in GUI units: a press clicks, a release releases. */
    public void handleMouseInput() throws IOException {
        int x = Mouse.getEventX() * width / mc.displayWidth;
        int y = height - Mouse.getEventY() * height / mc.displayHeight - 1;
        int button = Mouse.getEventButton();
        if (Mouse.getEventButtonState()) {
            mouseClicked(x, y, button);
        } else if (button != -1) {
            mouseReleased(x, y, button);
        }
    }

    public void handleKeyboardInput() throws IOException {
        if (Keyboard.getEventKeyState()) {
            keyTyped(Keyboard.getEventCharacter(), Keyboard.getEventKey());
        }
        mc.dispatchKeypresses();
    }

    public void updateScreen() {
    }

    public void onGuiClosed() {
    }

    public boolean doesGuiPauseGame() {
        return true;
    }

    /** The screen's backdrop: the darkened world, or the dirt without one. */
    public void drawDefaultBackground() {
        drawWorldBackground(0);
    }

    public void drawWorldBackground(int tint) {
        backgroundDrawn = true;
        if (mc.theWorld != null) {
            drawGradientRect(0, 0, width, height, 0xC0101010, 0xD0101010);
        } else {
            drawBackground(tint);
        }
    }

    public void drawBackground(int tint) {
        backgroundDrawn = true;
        mc.getTextureManager().bindTexture(GuiButton.BACKGROUND);
        drawTexturedModalRect(0, 0, 0, 0, width, height);
    }
}

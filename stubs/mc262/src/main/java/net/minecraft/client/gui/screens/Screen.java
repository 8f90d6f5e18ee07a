/*
 * Stand-in of the game's screen base class, with the overridable methods a screen receives:
 * drawing, closing, keys, typed characters, mouse buttons, moves, drags, scrolls and dropped files,
 * and on 26.3 and 26.4 the input method's composition and whether it takes text input (26.4 draws
 * with the graphics alone, reading the pointer and partial tick from it).
 * The defaults do nothing. It holds its widgets (init adds them; rebuildWidgets clears and adds
 * them again; removeWidget takes one out) and its GUI size, which init(width, height) keeps when
 * the screen is shown before adding the widgets again, and draws its backgrounds: the panorama,
 * the blur, and the dimmed world behind a screen in a level.
 */
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.PreeditEvent;
import net.minecraft.network.chat.Component;

/** Stand-in: a screen. */
public class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** 26.4: the draw with the pointer and partial tick read from the graphics. */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        extractRenderState(graphics, graphics.mouseX(), graphics.mouseY(), graphics.partialTicks());
    }

    /** 26.4: the background with the pointer and partial tick read from the graphics. */
    public void extractBackground(GuiGraphicsExtractor graphics) {
        extractBackground(graphics, graphics.mouseX(), graphics.mouseY(), graphics.partialTicks());
    }

    public void onClose() {
    }

    public void removed() {
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean keyReleased(KeyEvent event) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void onFilesDrop(List<Path> files) {
    }

    public boolean preeditUpdated(PreeditEvent event) {
        return false;
    }

    public boolean capturesTextInput() {
        return false;
    }

    // Chat, HUD and screens: the title, the widgets and the backgrounds.
    private final List<GuiEventListener> children = new ArrayList<>();

    public Component getTitle() {
        return title;
    }

    public List<GuiEventListener> children() {
        return children;
    }

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        children.remove(widget);
    }

    public int width;
    public int height;

    /** Shown at this GUI size: keeps it and adds the widgets again. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    /** Adds the screen's widgets. */
    protected void init() {
    }

    public void rebuildWidgets() {
        children.clear();
        init();
    }

    public void extractPanorama(GuiGraphicsExtractor graphics, float partialTick) {
        graphics.drawn.add("panorama");
    }

    /** 26.4: the panorama, with the partial tick read from the graphics. */
    public void extractPanorama(GuiGraphicsExtractor graphics) {
        extractPanorama(graphics, graphics.partialTicks());
    }

    public void extractBlurredBackground(GuiGraphicsExtractor graphics) {
        graphics.drawn.add("blur");
    }

    public void extractTransparentBackground(GuiGraphicsExtractor graphics) {
        graphics.fillGradient(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xC0101010, 0xD0101010);
    }
}

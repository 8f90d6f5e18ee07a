/*
 * Stand-in of the game's GUI draw recorder: a pose stack, scissor, fill and textured blit, and for
 * the chat and HUD texts, sprites, gradients and tooltips, and items. Nothing is drawn: the fill,
 * blit, text, sprite, gradient, tooltip and item calls are written to drawn, one line a call, a
 * fill's, a blit's and an item's rectangle under the pose in force (the corners mapped by it) and a
 * text's place mapped by it, with the pose's scale; fills go to the frame's GUI render state too
 * when it has one, at their posed rectangle; the rest are dropped. The tooltip comes in each
 * release's form and in the form Forge and NeoForge patch in, with the item.
 */
package net.minecraft.client.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.joml.Vector2ic;

/** Stand-in: records GUI drawing for a frame. */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final GuiRenderState state;

    public GuiGraphicsExtractor() {
        this(null);
    }

    public GuiGraphicsExtractor(GuiRenderState state) {
        this(state, 0, 0, 1.0F);
    }

    /** A frame's extractor with the pointer and partial tick that 26.4's draws read from it. */
    public GuiGraphicsExtractor(GuiRenderState state, int mouseX, int mouseY, float partialTicks) {
        this.state = state;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.partialTicks = partialTicks;
    }

    private final int mouseX, mouseY;
    private final float partialTicks;

    public int mouseX() {
        return mouseX;
    }

    public int mouseY() {
        return mouseY;
    }

    public float partialTicks() {
        return partialTicks;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        GuiRenderState.Rectangle posed = posed(x0, y0, x1, y1, color);
        drawn.add("fill at " + posed + " color " + Integer.toHexString(color));
        if (state != null) state.submitGuiElement(posed);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int uWidth, int vHeight, int textureWidth,
                     int textureHeight, int color) {
        drawn.add("blit " + texture + " at " + posed(x, y, x + width, y + height, color) + " color "
                + Integer.toHexString(color));
    }

    /** The rectangle with corners (x0, y0) and (x1, y1) mapped by the pose, its left top first. */
    private GuiRenderState.Rectangle posed(int x0, int y0, int x1, int y1, int color) {
        Vector2f from = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f to = pose.transformPosition(x1, y1, new Vector2f());
        return new GuiRenderState.Rectangle(Math.min(from.x, to.x), Math.min(from.y, to.y), Math.max(from.x, to.x),
                Math.max(from.y, to.y), color);
    }

    /** 26.4: the blit with a GUI pipeline, recorded as the others (the pipeline is not). */
    public void blit(GuiPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
                     int height, int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        blit((RenderPipeline) null, texture, x, y, u, v, width, height, uWidth, vHeight, textureWidth,
                textureHeight, color);
    }

    /** 26.3: the blit with a renderpearl pipeline. */
    public void blit(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline, Identifier texture, int x, int y,
                     float u, float v, int width, int height, int uWidth, int vHeight, int textureWidth,
                     int textureHeight, int color) {
        blit((RenderPipeline) pipeline, texture, x, y, u, v, width, height, uWidth, vHeight, textureWidth,
                textureHeight, color);
    }

    // Chat, HUD and screens (and the tab list's rows): the GUI size, texts, sprites, gradients, tooltips and strata, each
    // written to drawn.
    /** What was drawn, one line a call: "text", "sprite", "gradient" or "tooltip", then its values. */
    public final List<String> drawn = new CopyOnWriteArrayList<>();

    public int guiWidth() {
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return Minecraft.getInstance().getWindow().getGuiScaledHeight();
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add("text " + text + " at " + GuiRenderState.Rectangle.unit(at.x) + "," + GuiRenderState.Rectangle.unit(at.y)
                + " color " + Integer.toHexString(color)
                + (shadow ? " shadow" : "") + " scale " + pose.m00());
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, Font.plain(text), x, y, color, shadow);
    }

    /** Text on a box of the background colour, when its alpha is not 0. */
    public void textWithBackdrop(Font font, Component text, int x, int y, int width, int color) {
        text(font, text, x, y, color, true);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        drawn.add("sprite " + sprite + " at " + x + "," + y + " size " + width + "x" + height);
    }

    /** 26.3: the sprite with a renderpearl pipeline. */
    public void blitSprite(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline, Identifier sprite, int x, int y,
                           int width, int height) {
        blitSprite((RenderPipeline) pipeline, sprite, x, y, width, height);
    }

    /** 26.4 alone (its build names it blitSprite, see ReturnVariants): the sprite with a GUI pipeline. */
    public void blitSprite__only264(GuiPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite((RenderPipeline) null, sprite, x, y, width, height);
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int from, int to) {
        drawn.add("gradient " + x0 + "," + y0 + "," + x1 + "," + y1 + " from " + Integer.toHexString(from)
                + " to " + Integer.toHexString(to));
    }

    /** Lines at the position the positioner picks for a box as wide as the widest, 10 a line high. */
    public void tooltip(Font font, List<Component> lines, int x, int y, ClientTooltipPositioner positioner,
                        Identifier background) {
        int width = 0;
        for (Component line : lines) width = Math.max(width, font.width(line));
        Vector2ic at = positioner.positionTooltip(guiWidth(), guiHeight(), x, y, width, lines.size() * 10);
        pose.pushMatrix();
        drawn.add("tooltip " + lines.stream().map(Component::getString).toList() + " at " + at.x() + "," + at.y()
                + " scale " + pose.m00());
        pose.popMatrix();
    }

    /** Forge and NeoForge: the tooltip with the item it shows; drawn as the game's one, under its own pose. */
    public void tooltip(Font font, List<Component> lines, int x, int y, ClientTooltipPositioner positioner,
                        Identifier background, ItemStack stack) {
        pose.pushMatrix();
        tooltip(font, lines, x, y, positioner, background);
        pose.popMatrix();
    }

    /** 26.3: the tooltip, with whether its owner has focus; drawn as the 26.2 one, under its own pose. */
    public void tooltip(Font font, List<Component> lines, int x, int y, ClientTooltipPositioner positioner,
                        Identifier background, boolean focused) {
        pose.pushMatrix();
        tooltip(font, lines, x, y, positioner, background);
        pose.popMatrix();
    }

    /** 26.4: the tooltip's text with an int after the background; drawn as the 26.2 one, under its own pose. */
    public void tooltip(Font font, List<FormattedCharSequence> lines, int x, int y, ClientTooltipPositioner positioner,
                        Identifier background, int style) {
        pose.pushMatrix();
        tooltip(font, lines.stream().map(line -> (Component) Component.literal(Font.plain(line))).toList(), x, y,
                positioner, background);
        pose.popMatrix();
    }

    /** Starts a new layer: what follows draws above what came before. */
    public void nextStratum() {
    }

    public void item(ItemStack stack, int x, int y) {
        drawn.add("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " at " + posed(x, y, x + 16, y + 16, 0));
    }
}

/*
 * Stand-in of the game's GUI: it holds the HUD and the open screen; setScreen tells the old screen
 * it was removed, makes the new one current, sizes it to the window's GUI-scaled size (init) and
 * tells a mod loader's hooks (LoaderHooks) it opened.
 * On 26.1 the GUI is the HUD (extractRenderState, one return, the shape the 26.1 HUD hook
 * matches): it keeps the action bar message, the titles and the contextual bar's choice itself,
 * shares the chat, boss bars, debug rows and subtitles with its Hud, and draws the level HUD in
 * methods of the shapes the 26.1 hooks match, as the 26.2 Hud does.
 */
package net.minecraft.client.gui;

import java.util.Comparator;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.components.SubtitleOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.LoaderHooks;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;

/** Stand-in: the GUI with its HUD and current screen. */
public class Gui {
    public final Hud hud = new Hud();
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            Window window = Minecraft.getInstance().getWindow();
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
            LoaderHooks.loader().screenOpened(Minecraft.getInstance(), screen, window.getGuiScaledWidth(),
                    window.getGuiScaledHeight());
        }
    }

    // The overlay shown over everything (a loading overlay), null for none.
    private volatile Overlay overlay;

    public Overlay overlay() {
        return overlay;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    // 26.1: the HUD's members on the GUI.
    public static final Identifier CROSSHAIR_SPRITE = Hud.CROSSHAIR_SPRITE;
    public static final Comparator<PlayerScoreEntry> SCORE_DISPLAY_ORDER = Hud.SCORE_DISPLAY_ORDER;

    /** What the bar above the hotbar shows. */
    public enum ContextualInfo { EMPTY, LOCATOR }

    public Component overlayMessageString;
    public Component title;
    public Component subtitle;
    public ContextualInfo contextualInfo = ContextualInfo.EMPTY;

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        graphics.fill(2, 2, 12, 12, 0xFFFFFFFF);
        extractLevelHud(graphics, deltaTracker);
    }

    public ChatComponent getChat() {
        return hud.getChat();
    }

    public BossHealthOverlay getBossOverlay() {
        return hud.getBossOverlay();
    }

    public DebugScreenOverlay getDebugOverlay() {
        return hud.getDebugOverlay();
    }

    public SubtitleOverlay getSubtitleOverlay() {
        return hud.getSubtitleOverlay();
    }

    public void setOverlayMessage(Component message) {
        overlayMessageString = message;
    }

    public void setTitles(Component title, Component subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    private void extractLevelHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        extractCrosshair(graphics, deltaTracker);
        getBossOverlay().extractRenderState(graphics);
        Objective sidebar = minecraft.level.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) displayScoreboardSidebar(graphics, sidebar);
        extractOverlayMessage(graphics, deltaTracker);
        extractTitle(graphics, deltaTracker);
        contextualInfo = nextContextualInfoState();
        getChat().extractRenderState(graphics, minecraft.font, 0, 0, 0, false, false);
        getDebugOverlay().extractRenderState(graphics);
        getSubtitleOverlay().extractRenderState(graphics);
    }

    public void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        Options options = minecraft.options;
        if (!options.getCameraType().isFirstPerson()) return;
        if (minecraft.gameMode.getPlayerMode() == GameType.SPECTATOR
                && !canRenderCrosshairForSpectator(minecraft.crosshairPickEntity)) return;
        if (!getDebugOverlay().showDebugScreen()) {
            int size = 15;
            graphics.blitSprite(RenderPipelines.CROSSHAIR, CROSSHAIR_SPRITE, (graphics.guiWidth() - 15) / 2,
                    (graphics.guiHeight() - 15) / 2, 15, 15);
        }
    }

    /** A spectator sees the crosshair only over an entity. */
    protected boolean canRenderCrosshairForSpectator(Entity target) {
        return target != null;
    }

    public void extractOverlayMessage(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Font font = Minecraft.getInstance().font;
        if (overlayMessageString == null) return;
        int width = font.width(overlayMessageString);
        graphics.pose().pushMatrix();
        graphics.pose().translate(graphics.guiWidth() / 2f, graphics.guiHeight() - 68f);
        graphics.textWithBackdrop(font, overlayMessageString, -width / 2, -4, width, 0xFFFFFFFF);
        graphics.pose().popMatrix();
    }

    public void extractTitle(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Font font = Minecraft.getInstance().font;
        if (title == null) return;
        graphics.pose().pushMatrix();
        graphics.pose().translate(graphics.guiWidth() / 2f, graphics.guiHeight() / 2f);
        graphics.pose().pushMatrix();
        graphics.pose().scale(4.0F, 4.0F);
        graphics.text(font, title, -font.width(title) / 2, -10, 0xFFFFFFFF, true);
        graphics.pose().popMatrix();
        if (subtitle != null) {
            graphics.pose().pushMatrix();
            graphics.pose().scale(2.0F, 2.0F);
            graphics.text(font, subtitle, -font.width(subtitle) / 2, 5, 0xFFFFFFFF, true);
            graphics.pose().popMatrix();
        }
        graphics.pose().popMatrix();
    }

    public void extractPortalOverlay(GuiGraphicsExtractor graphics, float alpha) {
        hud.extractPortalOverlay(graphics, alpha);
    }

    public void extractTextureOverlay(GuiGraphicsExtractor graphics, Identifier texture, float alpha) {
        hud.extractTextureOverlay(graphics, texture, alpha);
    }

    /** The locator bar while the server sends waypoints, else nothing. */
    public ContextualInfo nextContextualInfoState() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        boolean locator = connection != null && connection.getWaypointManager().hasWaypoints();
        return locator ? ContextualInfo.LOCATOR : ContextualInfo.EMPTY;
    }

    public void displayScoreboardSidebar(GuiGraphicsExtractor graphics, Objective objective) {
        hud.displayScoreboardSidebar(graphics, objective);
    }

    public void extractSelectedItemName(GuiGraphicsExtractor graphics) {
        graphics.fill(80, 200, 160, 212, 0x80000000);
    }
}

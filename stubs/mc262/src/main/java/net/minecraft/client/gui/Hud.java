/*
 * Stand-in of the game's HUD: extractRenderState records the HUD's drawing for a frame, nothing
 * while the HUD is hidden (two returns, parameters left as they are: the HUD hook matches the last,
 * under Forge both). extractSelectedItemName fills the box the selected item's name is shown in. In
 * a level the HUD draws the crosshair, boss bars, the sidebar, the action bar message, the title,
 * the chat, the debug rows and the subtitles, each in a method of the shape its hook matches: the
 * crosshair gate on the camera, the spectator check and the debug screen before the 15-unit sprite;
 * the action bar message drawn with a backdrop; the title scaled by 4 and the subtitle by 2. The
 * script or a test hides the HUD (the game's F1). 26.4 draws the HUD, crosshair, action bar and
 * title without the delta tracker. NeoForge's extractSelectedItemName, with an int, sits beside the
 * game's.
 */
package net.minecraft.client.gui;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.components.SubtitleOverlay;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/** Stand-in: the HUD. */
public class Hud {
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (Minecraft.getInstance().options.hideGui) return;
        graphics.fill(2, 2, 12, 12, 0xFFFFFFFF);
        extractLevelHud(graphics, deltaTracker);
    }

    /** 26.4: the same, the partial tick read from the graphics (one return). */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        graphics.fill(2, 2, 12, 12, 0xFFFFFFFF);
        extractLevelHud(graphics, DeltaTracker.ONE);
    }

    // Chat, HUD overlays and screens: the chat, the overlays, the action bar message, titles, the
    // crosshair, the sidebar and the contextual bar's choice.
    public static final Identifier CROSSHAIR_SPRITE = Identifier.withDefaultNamespace("hud/crosshair");
    public static final Identifier NETHER_PORTAL_SPRITE = Identifier.withDefaultNamespace("block/nether_portal");
    /** Highest score first, then by owner. */
    public static final Comparator<PlayerScoreEntry> SCORE_DISPLAY_ORDER = Comparator
            .comparing(PlayerScoreEntry::value).reversed()
            .thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER);

    /** What the bar above the hotbar shows. */
    public enum ContextualInfo { EMPTY, LOCATOR }

    private final ChatComponent chat = new ChatComponent();
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final SubtitleOverlay subtitleOverlay = new SubtitleOverlay();
    public Component overlayMessageString;
    public Component title;
    public Component subtitle;
    public ContextualInfo contextualInfo = ContextualInfo.EMPTY;

    public ChatComponent getChat() {
        return chat;
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public SubtitleOverlay getSubtitleOverlay() {
        return subtitleOverlay;
    }

    public void setOverlayMessage(Component message) {
        overlayMessageString = message;
    }

    public void setTitles(Component title, Component subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    /** 26.4 draws the crosshair, action bar and title without the delta tracker. */
    private final boolean compact = Minecraft.RELEASE.equals("26.4");

    private void extractLevelHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        if (compact) {
            extractCrosshair(graphics);
        } else {
            extractCrosshair(graphics, deltaTracker);
        }
        bossOverlay.extractRenderState(graphics);
        Objective sidebar = minecraft.level.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) displayScoreboardSidebar(graphics, sidebar);
        if (compact) {
            extractOverlayMessage(graphics);
            extractTitle(graphics);
        } else {
            extractOverlayMessage(graphics, deltaTracker);
            extractTitle(graphics, deltaTracker);
        }
        contextualInfo = nextContextualInfoState();
        chat.extractRenderState(graphics, minecraft.font, 0, 0, 0, false, false);
        debugOverlay.extractRenderState(graphics);
        subtitleOverlay.extractRenderState(graphics);
    }

    public void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        Options options = minecraft.options;
        if (!options.getCameraType().isFirstPerson()) return;
        if (minecraft.gameMode.getPlayerMode() == GameType.SPECTATOR
                && !canRenderCrosshairForSpectator(minecraft.crosshairPickEntity)) return;
        if (!debugOverlay.showDebugScreen()) {
            int size = 15;
            graphics.blitSprite(RenderPipelines.CROSSHAIR, CROSSHAIR_SPRITE, (graphics.guiWidth() - 15) / 2,
                    (graphics.guiHeight() - 15) / 2, 15, 15);
        }
    }

    /** 26.4: the same crosshair, without the delta tracker, its sprite with a GUI pipeline. */
    public void extractCrosshair(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        Options options = minecraft.options;
        if (!options.getCameraType().isFirstPerson()) return;
        if (minecraft.gameMode.getPlayerMode() == GameType.SPECTATOR
                && !canRenderCrosshairForSpectator(minecraft.crosshairPickEntity)) return;
        if (!debugOverlay.showDebugScreen()) {
            int size = 15;
            graphics.blitSprite__only264(GuiPipeline.TEXTURED, CROSSHAIR_SPRITE, (graphics.guiWidth() - 15) / 2,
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

    /** 26.4: the same action bar message, without the delta tracker. */
    public void extractOverlayMessage(GuiGraphicsExtractor graphics) {
        Font font = Minecraft.getInstance().font;
        if (overlayMessageString == null) return;
        int width = font.width(overlayMessageString);
        graphics.pose().pushMatrix();
        graphics.pose().translate(graphics.guiWidth() / 2f, graphics.guiHeight() - 68f);
        graphics.textWithBackdrop(font, overlayMessageString, -width / 2, -4, width, 0xFFFFFFFF);
        graphics.pose().popMatrix();
    }

    /** 26.4: the same title, without the delta tracker. */
    public void extractTitle(GuiGraphicsExtractor graphics) {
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
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, NETHER_PORTAL_SPRITE, 0, 0, graphics.guiWidth(),
                graphics.guiHeight());
    }

    public void extractTextureOverlay(GuiGraphicsExtractor graphics, Identifier texture, float alpha) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, texture, 0, 0, graphics.guiWidth(), graphics.guiHeight());
    }

    /** The locator bar while the server sends waypoints, else nothing. */
    public ContextualInfo nextContextualInfoState() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        boolean locator = connection != null && connection.getWaypointManager().hasWaypoints();
        return locator ? ContextualInfo.LOCATOR : ContextualInfo.EMPTY;
    }

    /** The objective's title, then up to 15 shown scores, each owner's name in its team's format. */
    public void displayScoreboardSidebar(GuiGraphicsExtractor graphics, Objective objective) {
        Font font = Minecraft.getInstance().font;
        Scoreboard scoreboard = objective.getScoreboard();
        List<PlayerScoreEntry> scores = scoreboard.listPlayerScores(objective).stream()
                .filter(entry -> !entry.isHidden()).sorted(SCORE_DISPLAY_ORDER).limit(15).toList();
        int right = graphics.guiWidth() - 3;
        int y = graphics.guiHeight() / 2 - scores.size() * 9 / 2;
        graphics.text(font, objective.getDisplayName(), right - font.width(objective.getDisplayName()), y - 9,
                0xFFFFFFFF, false);
        for (PlayerScoreEntry entry : scores) {
            Component name = PlayerTeam.formatNameForTeam(scoreboard.getPlayersTeam(entry.owner()), entry.ownerName());
            Component points = entry.formatValue(objective.numberFormatOrDefault(StyledFormat.SIDEBAR_DEFAULT));
            graphics.text(font, name, right - 100, y, 0xFFFFFFFF, false);
            graphics.text(font, points, right - font.width(points), y, 0xFFFFFFFF, false);
            y += 9;
        }
    }

    public void extractSelectedItemName(GuiGraphicsExtractor graphics) {
        graphics.fill(80, 200, 160, 212, 0x80000000);
    }

    /** NeoForge's form: the same box, raised by its extra int. */
    public void extractSelectedItemName(GuiGraphicsExtractor graphics, int shift) {
        graphics.fill(80, 200 - shift, 160, 212 - shift, 0x80000000);
    }

    // World and entities, cosmetics, emotes and badges: whether the HUD is hidden.
    private volatile boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}

/*
 * Stand-in of the 1.8.9 game's HUD. renderGameOverlay draws, in the order its hook sites match:
 * the pumpkin and portal overlays, the crosshair (when showCrosshair says so), the boss bar, the
 * action bar (the first drawString(String, int, int, int)), the title and subtitle (the first and
 * second drawString(String, float, float, int, boolean)), the scoreboard, the chat, the tab list
 * while Tab is held (GuiPlayerTabOverlay.renderPlayerlist) and the debug screen while it is on.
 * What the overlays and the crosshair did is shown once it changes.
 */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.scoreboard.ScoreObjective;
import org.lwjgl.input.Keyboard;

/** Stand-in: the in-game HUD. */
public class GuiIngame extends Gui {
    private final Minecraft mc;
    private final GuiNewChat persistantChatGUI;
    private final GuiPlayerTabOverlay overlayPlayerList;
    private final GuiOverlayDebug overlayDebug;
    private int updateCounter;
    private String recordPlaying = "";
    private int recordPlayingUpFor;
    private String displayedTitle = "";
    private String displayedSubTitle = "";
    private int titlesTimer;
    private boolean pumpkinDrawn;
    private boolean portalDrawn;
    private boolean scoreboardDrawn;
    private boolean bossbarDrawn;

    public GuiIngame(Minecraft mcIn) {
        mc = mcIn;
        persistantChatGUI = new GuiNewChat(mcIn);
        overlayPlayerList = new GuiPlayerTabOverlay(mcIn, this);
        overlayDebug = new GuiOverlayDebug(mcIn);
    }

    public void renderGameOverlay(float partialTicks) {
        ScaledResolution resolution = new ScaledResolution(mc);
        int width = resolution.getScaledWidth();
        int height = resolution.getScaledHeight();
        FontRenderer font = mc.fontRendererObj;
        Main.show("hud size", width + "x" + height);
        pumpkinDrawn = false;
        portalDrawn = false;
        if (mc.thePlayer.inventory.armorItemInSlot(3) != null) {
            renderPumpkinOverlay(resolution);
        }
        if (mc.thePlayer.timeInPortal > 0) {
            renderPortal(mc.thePlayer.timeInPortal, resolution);
        }
        Main.show("pumpkin overlay", pumpkinDrawn ? "drawn" : "not drawn");
        Main.show("portal overlay", portalDrawn ? "drawn" : "not drawn");
        boolean crosshair = showCrosshair();
        if (crosshair) {
            drawRect(width / 2 - 4, height / 2, width / 2 + 5, height / 2 + 1, 0xFFFFFFFF);
            drawRect(width / 2, height / 2 - 4, width / 2 + 1, height / 2 + 5, 0xFFFFFFFF);
        }
        Main.show("crosshair", crosshair ? "drawn" : "not drawn");
        bossbarDrawn = false;
        renderBossHealth();
        Main.show("boss bar", bossbarDrawn ? "drawn" : "not drawn");
        if (recordPlayingUpFor > 0) {
            recordPlayingUpFor--;
            font.drawString(recordPlaying, (width - font.getStringWidth(recordPlaying)) / 2, height - 68, 0xFFFFFF);
        }
        if (titlesTimer > 0) {
            titlesTimer--;
            font.drawString(displayedTitle, (width - font.getStringWidth(displayedTitle)) / 2f, height / 2f - 30,
                    0xFFFFFF, true);
            font.drawString(displayedSubTitle, (width - font.getStringWidth(displayedSubTitle)) / 2f,
                    height / 2f - 10, 0xFFFFFF, true);
        }
        ScoreObjective objective = mc.theWorld.getScoreboard().getObjectiveInDisplaySlot(1);
        scoreboardDrawn = false;
        if (objective != null) {
            renderScoreboard(objective, resolution);
        }
        Main.show("scoreboard", scoreboardDrawn ? "drawn" : "not drawn");
        persistantChatGUI.drawChat(updateCounter);
        if (Keyboard.isKeyDown(Keyboard.KEY_TAB)) {
            overlayPlayerList.renderPlayerlist(width, mc.theWorld.getScoreboard(), objective);
        }
        if (mc.gameSettings.showDebugInfo) {
            overlayDebug.renderDebugInfo(resolution);
        }
        updateCounter++;
    }

    /** Whether the crosshair is drawn: not while the debug screen shows. */
    protected boolean showCrosshair() {
        return !mc.gameSettings.showDebugInfo;
    }

    protected void renderScoreboard(ScoreObjective objective, ScaledResolution resolution) {
        scoreboardDrawn = true;
        String title = objective.getDisplayName();
        mc.fontRendererObj.drawString(title, resolution.getScaledWidth() - 4 - mc.fontRendererObj.getStringWidth(title),
                resolution.getScaledHeight() / 2, 0xFFFFFF);
    }

    private void renderBossHealth() {
        bossbarDrawn = true;
        drawRect(mc.displayWidth / 4 - 91, 12, mc.displayWidth / 4 + 91, 17, 0xFFAA00AA);
    }

    private void renderPumpkinOverlay(ScaledResolution resolution) {
        pumpkinDrawn = true;
        drawRect(0, 0, resolution.getScaledWidth(), resolution.getScaledHeight(), 0x80FF8000);
    }

    private void renderPortal(float timeInPortal, ScaledResolution resolution) {
        portalDrawn = true;
        drawRect(0, 0, resolution.getScaledWidth(), resolution.getScaledHeight(),
                Math.round(timeInPortal * 128) << 24 | 0x8000FF);
    }

    public int getUpdateCounter() {
        return updateCounter;
    }

    public GuiNewChat getChatGUI() {
        return persistantChatGUI;
    }

    public GuiPlayerTabOverlay getTabList() {
        return overlayPlayerList;
    }

    /** The action bar shows text for a while. */
    public void setRecordPlaying(String text, boolean isPlaying) {
        recordPlaying = text;
        recordPlayingUpFor = 60;
    }

    /** A title and subtitle show for a while. */
    public void displayTitle(String title, String subTitle) {
        displayedTitle = title;
        displayedSubTitle = subTitle;
        titlesTimer = 60;
    }
}

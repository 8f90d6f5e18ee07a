/*
 * Stand-in of the 1.8.9 game's tab list. renderPlayerlist measures the names (the first
 * getStringWidth), limits the list (the first Math.min) and the column width (the second), reads
 * whether heads show (NetworkManager.getIsencrypted) and the header and footer fields, draws the
 * background and entry rectangles (drawRect), each entry's head, name (the first
 * drawStringWithShadow) and ping (drawPing), in the shapes the tab sites match. What it drew is
 * shown once it changes.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.util.IChatComponent;

/** Stand-in: the tab list. */
public class GuiPlayerTabOverlay extends Gui {
    private final Minecraft mc;
    private IChatComponent header;
    private IChatComponent footer;

    public GuiPlayerTabOverlay(Minecraft mcIn, GuiIngame guiIngameIn) {
        mc = mcIn;
    }

    public String getPlayerName(NetworkPlayerInfo networkPlayerInfoIn) {
        return networkPlayerInfoIn.getDisplayName() != null ? networkPlayerInfoIn.getDisplayName().getFormattedText()
                : networkPlayerInfoIn.getGameProfile().getName();
    }

    public void renderPlayerlist(int width, Scoreboard scoreboardIn, ScoreObjective scoreObjectiveIn) {
        List<NetworkPlayerInfo> players = new ArrayList<>(mc.getNetHandler().getPlayerInfoMap());
        int nameWidth = 0;
        for (NetworkPlayerInfo info : players) {
            nameWidth = Math.max(nameWidth, mc.fontRendererObj.getStringWidth(getPlayerName(info)));
        }
        players = players.subList(0, Math.min(players.size(), 80));
        boolean heads = mc.getNetHandler().getNetworkManager().getIsencrypted();
        int columnWidth = Math.min((heads ? 9 : 0) + nameWidth + 13, width - 50);
        IChatComponent top = header;
        IChatComponent bottom = footer;
        int left = width / 2 - columnWidth / 2;
        int y = 10;
        if (top != null) {
            mc.fontRendererObj.drawString(top.getFormattedText(), left, y, -1);
            y += 9;
        }
        drawRect(left - 1, y - 1, left + columnWidth + 1, y + players.size() * 9, Integer.MIN_VALUE);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < players.size(); i++) {
            NetworkPlayerInfo info = players.get(i);
            int row = y + i * 9;
            drawRect(left, row, left + columnWidth, row + 8, 0x20FFFFFF);
            int x = left;
            if (heads) {
                mc.getTextureManager().bindTexture(info.getLocationSkin());
                drawTexturedModalRect(x, row, 8, 8, 8, 8);
                x += 9;
            }
            String name = getPlayerName(info);
            mc.fontRendererObj.drawStringWithShadow(name, x, row, -1);
            drawPing(columnWidth, left, row, info);
            names.append(names.length() == 0 ? "" : ", ").append(name);
        }
        if (bottom != null) {
            mc.fontRendererObj.drawString(bottom.getFormattedText(), left, y + players.size() * 9 + 1, -1);
        }
        Main.show("tab list", names + "; column " + columnWidth + ", heads " + (heads ? "shown" : "hidden")
                + ", header " + (top == null ? "hidden" : "\"" + top.getUnformattedText() + "\""));
    }

    /** The ping bars of an entry, at the right of its column. */
    protected void drawPing(int width, int x, int y, NetworkPlayerInfo networkPlayerInfoIn) {
        int bars = networkPlayerInfoIn.getResponseTime() < 150 ? 5 : networkPlayerInfoIn.getResponseTime() < 300 ? 4 : 3;
        drawTexturedModalRect(x + width - 11, y, 0, 176 + (5 - bars) * 8, 10, 8);
    }

    public void setHeader(IChatComponent headerIn) {
        header = headerIn;
    }

    public void setFooter(IChatComponent footerIn) {
        footer = footerIn;
    }
}

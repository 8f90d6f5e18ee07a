/*
 * Stand-in of the game's player list overlay. extractRenderState fills, centred on the width, the
 * header's background, the list's background, a row for each listed player with its name, its
 * score on the objective (when there is one) and its ping icon (a box), and the footer's
 * background; heads widen the ping column. Its calls are those the tab styling hook matches: the
 * header and footer read before their checks, four fills, the column width constant after the
 * heads check, the ping icon method. Each name is the one getNameForDisplay gives (its team's form
 * of the profile name), measured, kept in a ScoreDisplayEntry and drawn from there, dimmed for a
 * spectator: the shape the badge hook matches. 26.4 names it extractContents (the same body).
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/** Stand-in: the tab list. */
public class PlayerTabOverlay {
    private static final int BACKGROUND = 0x80000000;
    private static final int ROW = 0x20FFFFFF;
    private static final int PING = 0xFF00FF21;

    private final Minecraft minecraft;
    private volatile Component header;
    private volatile Component footer;

    public PlayerTabOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setHeader(Component header) {
        this.header = header;
    }

    public void setFooter(Component footer) {
        this.footer = footer;
    }

    /** The listed players of the connection, none without one. */
    protected List<PlayerInfo> getPlayerInfos() {
        ClientPacketListener connection = minecraft.getConnection();
        return connection == null ? List.of() : List.copyOf(connection.getListedOnlinePlayers());
    }

    public Component getNameForDisplay(PlayerInfo info) {
        return PlayerTeam.formatNameForTeam(info.getTeam(), Component.literal(info.getProfile().name()));
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int width, Scoreboard scoreboard, Objective objective) {
        List<PlayerInfo> players = getPlayerInfos();
        List<ScoreDisplayEntry> rows = new ArrayList<>();
        int nameWidth = 0;
        for (PlayerInfo info : players) {
            Component name = this.getNameForDisplay(info);
            nameWidth = Math.max(nameWidth, this.minecraft.font.width(name));
            int score = objective == null ? 0 : scoreboard.getScore(info.getProfile().name(), objective);
            Component formatted = objective == null ? null : Component.literal(Integer.toString(score));
            int scoreWidth = formatted == null ? 0 : this.minecraft.font.width(formatted);
            rows.add(new ScoreDisplayEntry(name, score, formatted, scoreWidth));
        }
        boolean heads = minecraft.hasSingleplayerServer() || minecraft.getConnection() != null;
        int column = (heads ? 9 : 0) + 13;
        int rowWidth = Math.max(80, nameWidth + 40) + column;
        int left = width / 2 - rowWidth / 2;
        int top = 10;
        if (header != null) {
            graphics.fill(left - 1, top - 1, left + rowWidth + 1, top + 9, BACKGROUND);
            top += 10;
        }
        graphics.fill(left - 1, top - 1, left + rowWidth + 1, top + players.size() * 9, BACKGROUND);
        int nameX = left + 1;
        int scoreX = nameX + nameWidth + 4;
        for (int i = 0; i < players.size(); i++) {
            PlayerInfo info = players.get(i);
            ScoreDisplayEntry entry = rows.get(i);
            graphics.fill(left, top, left + rowWidth, top + 8, ROW);
            graphics.text(this.minecraft.font, entry.name, nameX, top, info.getGameMode() == GameType.SPECTATOR ? 0x90FFFFFF : -1);
            if (entry.formattedScore != null) graphics.text(this.minecraft.font, entry.formattedScore, scoreX, top, 0xFFFFFF55);
            extractPingIcon(graphics, column, left + rowWidth - column, top, info);
            top += 9;
        }
        if (footer != null) {
            graphics.fill(left - 1, top, left + rowWidth + 1, top + 10, BACKGROUND);
        }
    }

    /** 26.4: the same list under 26.4's name. */
    public void extractContents(GuiGraphicsExtractor graphics, int width, Scoreboard scoreboard, Objective objective) {
        List<PlayerInfo> players = getPlayerInfos();
        List<ScoreDisplayEntry> rows = new ArrayList<>();
        int nameWidth = 0;
        for (PlayerInfo info : players) {
            Component name = this.getNameForDisplay(info);
            nameWidth = Math.max(nameWidth, this.minecraft.font.width(name));
            int score = objective == null ? 0 : scoreboard.getScore(info.getProfile().name(), objective);
            Component formatted = objective == null ? null : Component.literal(Integer.toString(score));
            int scoreWidth = formatted == null ? 0 : this.minecraft.font.width(formatted);
            rows.add(new ScoreDisplayEntry(name, score, formatted, scoreWidth));
        }
        boolean heads = minecraft.hasSingleplayerServer() || minecraft.getConnection() != null;
        int column = (heads ? 9 : 0) + 13;
        int rowWidth = Math.max(80, nameWidth + 40) + column;
        int left = width / 2 - rowWidth / 2;
        int top = 10;
        if (header != null) {
            graphics.fill(left - 1, top - 1, left + rowWidth + 1, top + 9, BACKGROUND);
            top += 10;
        }
        graphics.fill(left - 1, top - 1, left + rowWidth + 1, top + players.size() * 9, BACKGROUND);
        int nameX = left + 1;
        int scoreX = nameX + nameWidth + 4;
        for (int i = 0; i < players.size(); i++) {
            PlayerInfo info = players.get(i);
            ScoreDisplayEntry entry = rows.get(i);
            graphics.fill(left, top, left + rowWidth, top + 8, ROW);
            graphics.text(this.minecraft.font, entry.name, nameX, top, info.getGameMode() == GameType.SPECTATOR ? 0x90FFFFFF : -1);
            if (entry.formattedScore != null) graphics.text(this.minecraft.font, entry.formattedScore, scoreX, top, 0xFFFFFF55);
            extractPingIcon(graphics, column, left + rowWidth - column, top, info);
            top += 9;
        }
        if (footer != null) {
            graphics.fill(left - 1, top, left + rowWidth + 1, top + 10, BACKGROUND);
        }
    }

    /** The ping icon's box at the right of the column. */
    protected void extractPingIcon(GuiGraphicsExtractor graphics, int width, int x, int y, PlayerInfo info) {
        graphics.fill(x + width - 11, y, x + width - 1, y + 8, PING);
    }

    /** Stand-in: one row's name and score. */
    static final class ScoreDisplayEntry {
        final Component name;
        final int score;
        final Component formattedScore;
        final int scoreWidth;

        ScoreDisplayEntry(Component name, int score, Component formattedScore, int scoreWidth) {
            this.name = name;
            this.score = score;
            this.formattedScore = formattedScore;
            this.scoreWidth = scoreWidth;
        }
    }
}

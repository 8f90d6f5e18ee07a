/*
 * Stand-in of the game's player list (the tab list): extractRenderState lists the players of the
 * server played on, each by the name getNameForDisplay gives (its team's form of the profile name)
 * and, with an objective, its score, one row under the other. Each name is measured, kept in a
 * ScoreDisplayEntry and drawn from there, dimmed for a spectator: the shape the badge hook matches.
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

/** Stand-in: the player list. */
public class PlayerTabOverlay {
    private static final int ROW_HEIGHT = 9;
    private final Minecraft minecraft;

    public PlayerTabOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Component getNameForDisplay(PlayerInfo info) {
        return PlayerTeam.formatNameForTeam(info.getTeam(), Component.literal(info.getProfile().name()));
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int width, Scoreboard scoreboard, Objective objective) {
        ClientPacketListener connection = minecraft.getConnection();
        if (connection == null) return;
        List<PlayerInfo> players = List.copyOf(connection.getOnlinePlayers());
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
        int x = (width - nameWidth) / 2;
        int scoreX = x + nameWidth + 4;
        for (int i = 0; i < rows.size(); i++) {
            ScoreDisplayEntry entry = rows.get(i);
            PlayerInfo info = players.get(i);
            int y = 10 + i * ROW_HEIGHT;
            graphics.text(this.minecraft.font, entry.name, x, y, info.getGameMode() == GameType.SPECTATOR ? 0x90FFFFFF : -1);
            if (entry.formattedScore != null) graphics.text(this.minecraft.font, entry.formattedScore, scoreX, y, 0xFFFFFF55);
        }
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

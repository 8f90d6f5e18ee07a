/*
 * Stand-in of the game's scoreboard: objectives with their scores, the objective each display slot
 * shows, and the teams with the names of their members; getScore is one owner's score on an
 * objective (0 for none).
 */
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

/** Stand-in: a scoreboard. */
public class Scoreboard {
    public final Map<Objective, List<PlayerScoreEntry>> scores = new LinkedHashMap<>();
    public final Map<DisplaySlot, Objective> displays = new EnumMap<>(DisplaySlot.class);
    public final List<PlayerTeam> teams = new ArrayList<>();

    public Collection<Objective> getObjectives() {
        return scores.keySet();
    }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return scores.getOrDefault(objective, List.of());
    }

    public Objective getDisplayObjective(DisplaySlot slot) {
        return displays.get(slot);
    }

    public Collection<PlayerTeam> getPlayerTeams() {
        return teams;
    }

    // Badges: one owner's score.
    public int getScore(String owner, Objective objective) {
        for (PlayerScoreEntry entry : listPlayerScores(objective)) {
            if (entry.owner().equals(owner)) return entry.value();
        }
        return 0;
    }

    // Scoreboard sidebar: objectives, scores and teams set up, and a player's team.
    public Objective addObjective(String name, Component displayName, NumberFormat numberFormat) {
        Objective objective = new Objective(this, name, displayName, numberFormat);
        scores.put(objective, new ArrayList<>());
        return objective;
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
        displays.put(slot, objective);
    }

    /** Sets the owner's score on the objective; display names the owner when not null. */
    public void setScore(Objective objective, String owner, int value, Component display) {
        List<PlayerScoreEntry> entries = scores.get(objective);
        entries.removeIf(entry -> entry.owner().equals(owner));
        entries.add(new PlayerScoreEntry(owner, value, display, null));
    }

    public void addPlayerToTeam(String player, PlayerTeam team) {
        if (!teams.contains(team)) teams.add(team);
        team.getPlayers().add(player);
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teams.stream().filter(team -> team.getPlayers().contains(player)).findFirst().orElse(null);
    }
}

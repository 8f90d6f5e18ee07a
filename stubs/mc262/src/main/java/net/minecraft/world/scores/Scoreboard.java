/*
 * Stand-in of the game's scoreboard: objectives with their scores, display slots and teams;
 * getScore is one owner's score on an objective (0 for none).
 */
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
}

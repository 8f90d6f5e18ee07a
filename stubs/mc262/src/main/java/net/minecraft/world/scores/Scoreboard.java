/*
 * Stand-in of the game's scoreboard: each score holder's score per objective, as the script or a
 * test sets it (0 until set).
 */
package net.minecraft.world.scores;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in: the scoreboard. */
public class Scoreboard {
    private final Map<String, Map<Objective, Integer>> scores = new ConcurrentHashMap<>();

    public int getScore(String holder, Objective objective) {
        return scores.getOrDefault(holder, Map.of()).getOrDefault(objective, 0);
    }

    public void setScore(String holder, Objective objective, int value) {
        scores.computeIfAbsent(holder, unused -> new ConcurrentHashMap<>()).put(objective, value);
    }
}

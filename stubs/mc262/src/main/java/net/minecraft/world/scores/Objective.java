/*
 * Stand-in of the game's scoreboard objective: its scoreboard, name, display name and the number
 * format its scores show in (null: the one the place showing it picks).
 */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

/** Stand-in: an objective. */
public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    private final Component displayName;
    private final NumberFormat numberFormat;

    public Objective(Scoreboard scoreboard, String name, Component displayName, NumberFormat numberFormat) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
        this.numberFormat = numberFormat;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public String getName() {
        return name;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public NumberFormat numberFormatOrDefault(NumberFormat fallback) {
        return numberFormat != null ? numberFormat : fallback;
    }
}

/*
 * Stand-in of the game's score of one owner on an objective: its value, the name shown for the
 * owner (null: the owner) and its own number format (null: the objective's).
 */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.numbers.NumberFormat;

/** Stand-in: a score entry. */
public record PlayerScoreEntry(String owner, int value, Component display, NumberFormat numberFormat) {
    /** Owners starting with '#' are kept off the display. */
    public boolean isHidden() {
        return owner.startsWith("#");
    }

    public Component ownerName() {
        return display != null ? display : Component.literal(owner);
    }

    public MutableComponent formatValue(NumberFormat fallback) {
        return (numberFormat != null ? numberFormat : fallback).format(value);
    }
}

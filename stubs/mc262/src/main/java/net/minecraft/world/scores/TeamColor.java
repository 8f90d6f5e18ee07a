/*
 * Stand-in of the game's team colours, each with the sidebar slot its team members see.
 */
package net.minecraft.world.scores;

/** Stand-in: a team colour. */
public enum TeamColor {
    RED(DisplaySlot.TEAM_RED, 0xFF5555), BLUE(DisplaySlot.TEAM_BLUE, 0x5555FF);

    private final DisplaySlot slot;
    private final int rgb;

    TeamColor(DisplaySlot slot, int rgb) {
        this.slot = slot;
        this.rgb = rgb;
    }

    public DisplaySlot displaySlot() {
        return slot;
    }

    public int rgb() {
        return rgb;
    }
}

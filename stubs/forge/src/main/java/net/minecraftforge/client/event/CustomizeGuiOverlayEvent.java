/*
 * Stand-in of Forge's HUD customising events; BossEventProgress is one boss bar row, with how far
 * down the next row goes.
 */
package net.minecraftforge.client.event;

/** Stand-in: the HUD customising events. */
public abstract class CustomizeGuiOverlayEvent {
    /** One boss bar row. */
    public static class BossEventProgress extends CustomizeGuiOverlayEvent {
        private final int increment;

        public BossEventProgress(int increment) {
            this.increment = increment;
        }

        public int getIncrement() {
            return increment;
        }
    }
}

/*
 * Per-frame history of the world colour target, for motion blur: a Blend gives the weight of the
 * previous frames each time the world renders. Any change of world, target, size, camera or
 * perspective starts a new history.
 */
package neutron.spi.port;

/** World frame history. */
public interface WorldFrameHistory {

    /** Sets the blend; null stops blending and frees its resources. */
    void onWorldFrame(Blend blend);

    /** Weighs the history. */
    @FunctionalInterface
    interface Blend {

        /** The weight of the previous frames, 0 to 1; history changes identity on every restart. */
        float weight(Object history, long frameNanos);
    }
}

/*
 * Zoom: a Policy rewrites the world field of view, the mouse sensitivity and the vertical scroll,
 * and is reset whenever the screen, level or player changes. inputContext tells the caller whether
 * the player may zoom right now.
 */
package neutron.spi.port;

import neutron.spi.HookInstaller;

/** Camera zoom under a caller policy. */
public interface CameraZoomAccess {

    /** Whether every hook zoom needs is active. */
    boolean available(HookInstaller hooks);

    /** Whether the policy's sensitivity reaches mouse turning; true where zoom needs that hook. */
    default boolean supportsSensitivityScaling() {
        return true;
    }

    /** The player that may zoom now, or null (no world, a screen or overlay in the way). */
    Object inputContext();

    /** Resets the current policy, if any; implementations that reset on their own hooks only. */
    default void reset() { }

    /** Replaces the policy, resetting the outgoing one; null turns zoom off. */
    void setPolicy(Policy policy);

    /** Decides the zoomed numbers. */
    interface Policy {

        /** The world field of view for this frame, from the unzoomed one. */
        double worldDegrees(double degrees, long frame, long nanos);

        /** The mouse turn delta to use in place of this one. */
        double sensitivity(double delta);

        /** Whether this vertical scroll is taken by zoom (the game then sees none). */
        boolean consumeVertical(double amount);

        /** Forgets any zoom in progress. */
        void reset();
    }
}

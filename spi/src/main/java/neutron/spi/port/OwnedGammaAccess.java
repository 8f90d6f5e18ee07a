/*
 * Render gamma overrides held by owners: each overrideGamma hands out a Scope holding its own
 * render gamma, which may go above the option's range up to maxRenderGamma. Running the scope
 * releases it; the game's gamma applies again once no owner is left.
 */
package neutron.spi.port;

/** Owned render gamma overrides. */
public interface OwnedGammaAccess {

    /** The highest render gamma an override may hold. */
    double maxRenderGamma();

    /** Opens an override at the render gamma. */
    Scope overrideGamma(double renderGamma);

    /** One owner's override; run releases it, and later updates are ignored. */
    interface Scope extends Runnable {

        /** Changes this owner's render gamma. */
        void update(double renderGamma);
    }
}

/*
 * The item foil tint operand, from the same foil hooks as FoilColorAccess.
 */
package neutron.spi.port;

/** Item foil tint. */
public interface FoilTintAccess {

    /** Sets the foil tint operand, or null for the game's own. */
    void setTint(Tint tint);

    /** Supplies the foil texture matrix the tint travels in. */
    interface Tint {

        /** The game matrix object to use in place of vanilla for the game's texturing object. */
        Object matrix(Object vanilla, Object texturing);
    }
}

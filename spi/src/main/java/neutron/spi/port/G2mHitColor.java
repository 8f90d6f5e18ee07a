/*
 * Recolours the red overlay drawn over hurt entities, optionally on their armor too.
 */
package neutron.spi.port;

/** Hit colour. */
public interface G2mHitColor {

    /** Tints the hurt overlay with this ARGB colour, and armor too when asked. */
    void setTint(int argb, boolean includeArmor);

    /** Puts back the game's hurt overlay. */
    void clearTint();
}

/*
 * Dynamic lights in the world, offered while the world lighting hook is attached and no other
 * terrain renderer owns it.
 */
package neutron.spi.port;

/** Dynamic light control. */
public interface DynamicLightAccess {

    /** Sets the dynamic lights, or null for none. */
    void setLights(Lights lights);

    /** The light dynamic light sources give the world. */
    interface Lights {

        /**
         * The block light (0 to 15) at the position, a game block position; the world keeps the
         * brighter of this and its own.
         */
        int level(Object position);
    }
}

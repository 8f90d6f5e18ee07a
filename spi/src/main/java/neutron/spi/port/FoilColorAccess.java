/*
 * The colour of the enchantment foil on items, offered on the releases whose foil hooks bind
 * (26.3 and 26.4).
 */
package neutron.spi.port;

/** Foil colour control. */
public interface FoilColorAccess {

    /** Sets the foil shader choice, or null for the game's own. */
    void setShader(Shader shader);

    /** Chooses the foil shader. */
    interface Shader {

        /** The shader name to use in place of vanilla, given the two game values it is chosen by. */
        String shader(String vanilla, Object first, Object second);
    }
}

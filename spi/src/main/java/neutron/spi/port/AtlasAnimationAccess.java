/*
 * Control over the animated sprites of the texture atlases, offered only while the atlas
 * animation hooks are attached and available.
 */
package neutron.spi.port;

import java.util.function.Predicate;


/** Atlas animation control. */
public interface AtlasAnimationAccess {

    /**
     * Sets which animations stand still, as a predicate over the game's sprite animation objects;
     * null animates them all.
     */
    void setPaused(Predicate<Object> paused);
}

/*
 * Mob size hooks, offered only when they attached.
 */
package neutron.spi.port;

import java.util.function.ToDoubleFunction;


/** Mob size control. */
public interface MobSizeAccess {

    /**
     * Sets the factor each mob is drawn at (1 its own size), over the game's entity objects; null
     * draws every mob at its own size.
     */
    void setScale(ToDoubleFunction<Object> scale);
}

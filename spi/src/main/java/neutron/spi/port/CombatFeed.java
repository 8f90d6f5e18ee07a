/*
 * Melee attacks made by the local player, offered while the local melee hook is attached.
 */
package neutron.spi.port;

import java.util.function.Consumer;

/** Local melee combat feed. */
public interface CombatFeed {

    /** Sets the listener given each melee hit of the local player, or null for none. */
    void listen(Consumer<Hit> listener);

    /** One melee hit: the entity struck and the reach, in blocks from the attacker's eyes. */
    record Hit(Object target, double reach) {
    }
}

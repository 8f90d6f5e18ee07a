/*
 * Installs the hooks that deliver game events to a SessionEvents, reports which hooks are active
 * (by id, such as "screen") and why one is not, and restores the game's own behaviour.
 */
package neutron.spi;

/** Installs and restores an adapter's game hooks. */
public interface HookInstaller {

    /** Installs the hooks, delivering their events to events. */
    void install(SessionEvents events) throws Exception;

    /** Whether the hook with this id is installed and delivering. */
    boolean active(String id);

    /** Why the hook with this id is not active, or null when it is. */
    String unavailableReason(String id);

    /** Removes the hooks and restores the game's own behaviour. */
    void restore() throws Exception;
}

/*
 * Events that also say whether a binding belongs to Quickplay, so the adapter can keep the game's
 * own handler (the Social Interactions key) from acting on it.
 */
package neutron.spi;

/** SessionEvents that claim Quickplay bindings. */
public interface QuickplayKeyEvents extends SessionEvents {

    /** Whether Quickplay uses this binding. */
    boolean claimsQuickplayKey(int binding);
}

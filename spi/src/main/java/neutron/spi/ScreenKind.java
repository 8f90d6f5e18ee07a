/*
 * The screens the caller opens in the game through a ScreenFactory.
 */
package neutron.spi;

/** A caller-owned screen. */
public enum ScreenKind {
    /** The settings and mods menu. */
    CLICK_GUI,
    /** The replay viewer. */
    REPLAY
}

/*
 * Screen overlays: hides the portal, pumpkin blur, powder snow and water overlays and reshapes
 * the fire overlay. Each option is offered only while its hook is active.
 */
package neutron.spi.port;

import neutron.spi.HookInstaller;

/** Screen overlay options. */
public interface ScreenOverlayAccess {

    /** Reads which option hooks are active; true when any is. */
    boolean available(HookInstaller hooks);

    /** Whether the option's hook was active at the last available call. */
    boolean supports(Option option);

    /** Sets the fire overlay's height and opacity, 1 being vanilla. */
    void fire(float height, float opacity);

    /** Hides the pumpkin blur, the nether portal and the water overlays. */
    void hide(boolean pumpkinBlur, boolean netherPortal, boolean waterOverlay);

    /** Hides the powder snow overlay. */
    void hidePowderSnow(boolean hide);

    /** The overlay options; HEIGHT and OPACITY shape the fire overlay. */
    enum Option { PORTAL, PUMPKIN, POWDER_SNOW, WATER, HEIGHT, OPACITY }
}

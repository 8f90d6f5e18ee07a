/*
 * Provides a hook on the HUD's contextual-info selection that, while suppression is on, overwrites
 * the value at the LOCATOR_PRESENT site with true. The hooked class is Hud on 26.2 to 26.4 and Gui
 * otherwise.
 */
package neutron.adapter.common.events;

import java.util.List;
import java.util.Set;

import neutron.spi.port.LocatorBarAccess;

public final class NativeLocator implements LocatorBarAccess {
    public static final String EVENT = "locator-presence";
    static final String PRESENT = "net/minecraft/client/waypoints/ClientWaypointManager#hasWaypoints()Z";
    /**
     * Volatile, so a change made through suppress is seen by the hook handler.
     */
    private volatile boolean suppressed;
    @Override public void suppress(boolean enabled) { suppressed = enabled; }
    public HookSpec hook(String release) {
        boolean split = Set.of("26.2", "26.3", "26.4").contains(release);
        String owner = "net/minecraft/client/gui/" + (split ? "Hud" : "Gui");
        return new HookSpec(EVENT, owner + "#nextContextualInfoState()L" + owner + "$ContextualInfo;",
            HookSpec.Site.LOCATOR_PRESENT, 1, List.of(), false, (events, values) -> {
                if (suppressed) values[0] = Boolean.TRUE; });
    }
}

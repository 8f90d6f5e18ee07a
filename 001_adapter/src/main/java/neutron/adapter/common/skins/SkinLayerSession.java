/*
 * The session's hook installer as seen from the skin layers. install, active, unavailableReason
 * and restore go to the release's native hooks; restore first takes out the skin layer hooks if
 * the caller left them in, so the session never leaves the renderers patched. port is the
 * SkinLayers feature: the skin layers of this release, built from the symbol inventory that the
 * session class's package holds as "skin-symbols.txt". Without an inventory, or when the game lacks
 * one of its members, the failure is logged and there is no port.
 */
package neutron.adapter.common.skins;

import java.io.InputStream;
import java.util.Objects;
import java.util.Optional;

import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.SessionEvents;
import neutron.spi.port.SkinLayers;

/** The native hooks plus the skin layers of one session. */
public final class SkinLayerSession implements HookInstaller {
    /** The inventory's name, beside the session class passed in. */
    static final String INVENTORY = "skin-symbols.txt";
    private final HookInstaller hooks;
    /** Null when skin layers are not available on this game. */
    private final NativeSkinLayers layers;

    public SkinLayerSession(HookInstaller nativeHooks, Host host, NameResolver names, Object minecraft, Class<?> session) {
        hooks = Objects.requireNonNull(nativeHooks);
        NativeSkinLayers built = null;
        try (InputStream inventory = session.getResourceAsStream(INVENTORY)) {
            if (inventory == null) host.log("3D skin layers unavailable: no skin symbols for " + host.releaseId());
            else built = new NativeSkinLayers(host, minecraft, names, inventory);
        } catch (Exception | LinkageError unavailable) {
            host.log("3D skin layers unavailable", unavailable);
        }
        layers = built;
    }

    /** The SkinLayers feature, if this game has it. */
    public Optional<SkinLayers> port() { return Optional.ofNullable(layers); }

    @Override public void install(SessionEvents events) throws Exception { hooks.install(events); }

    @Override public boolean active(String id) { return hooks.active(id); }

    @Override public String unavailableReason(String id) { return hooks.unavailableReason(id); }

    /** Restores the skin layers, then the native hooks even if that failed. */
    @Override public void restore() throws Exception {
        try {
            if (layers != null) layers.restore();
        } finally {
            hooks.restore();
        }
    }
}

/*
 * The hook installer under Fabric and Quilt. install runs on the client thread: it opens a
 * FabricClientEvents session, lets the Fabric API deliver the HUD pass (to the "hud" spec's
 * observer, as graphics and ticks) and, once ownedScreenEvents has supplied them, the draw of the
 * factory's own screens. Every spec whose event Fabric does not deliver goes to a
 * ModernHookInstaller as bytecode hooks. A failed install undoes what it did; restore closes the
 * Fabric session, whose listeners then stay registered but inert, and restores the bytecode hooks.
 * Which ids Fabric delivers is recorded at install, so active can be asked from any thread.
 */
package neutron.adapter.common.loader.fabric;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.ModernHookInstaller;
import neutron.spi.ClientThread;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.SessionEvents;

/** Hooks through the Fabric API where it has the event, through bytecode elsewhere. */
public final class FabricHooks implements HookInstaller {
    private final Host host;
    private final NameResolver names;
    private final ClientThread thread;
    private final List<HookSpec> specs;
    private Supplier<?> currentScreen;
    private FabricClientEvents.Screen screenDraw;
    /** Both set from a successful install until a successful restore. */
    private FabricClientEvents fabric;
    private volatile HookInstaller vanilla;
    private volatile Set<String> delivered = Set.of();
    private volatile boolean installed;

    public FabricHooks(Host host, NameResolver names, ClientThread thread, List<HookSpec> specs) {
        this.host = Objects.requireNonNull(host);
        this.names = Objects.requireNonNull(names);
        this.thread = Objects.requireNonNull(thread);
        this.specs = List.copyOf(specs);
    }

    /**
     * The screen factory's draw of its own screens, with the game's current screen; Fabric's
     * screen events deliver it from the next install on.
     */
    public void ownedScreenEvents(Supplier<?> currentScreen, FabricClientEvents.Screen draw) {
        this.currentScreen = Objects.requireNonNull(currentScreen);
        this.screenDraw = Objects.requireNonNull(draw);
    }

    @Override
    public void install(SessionEvents events) throws Exception {
        Objects.requireNonNull(events);
        if (fabric != null) throw new IllegalStateException("restore previous installation first");
        var session = new FabricClientEvents(host.releaseId(), host.clientClass(), names, thread);
        HookInstaller bytecode = null;
        try {
            HookSpec hud = specs.stream().filter(spec -> "hud".equals(spec.id()))
                    .findFirst().orElse(null);
            if (hud != null && session.hudApiPresent()) {
                session.installHud((graphics, ticks) ->
                        hud.observer().accept(events, new Object[] {graphics, ticks}));
            }
            if (screenDraw != null && session.screenApiPresent()) {
                session.installScreens(currentScreen, screenDraw);
            }
            bytecode = new ModernHookInstaller(host, names, session.vanillaFallbacks(specs));
            bytecode.install(events);
        } catch (Exception | Error failure) {
            try {
                session.close();
                if (bytecode != null) bytecode.restore();
            } catch (Exception | Error rollback) {
                failure.addSuppressed(rollback);
            }
            throw failure;
        }
        var ids = new HashSet<String>();
        for (String id : List.of("hud", "screen")) if (session.handles(id)) ids.add(id);
        fabric = session;
        vanilla = bytecode;
        delivered = Set.copyOf(ids);
        installed = true;
    }

    @Override
    public boolean active(String id) {
        HookInstaller bytecode = vanilla;
        return installed && (delivered.contains(id) || bytecode != null && bytecode.active(id));
    }

    @Override
    public String unavailableReason(String id) {
        if (active(id)) return null;
        if (!installed) return "Fabric hooks are not installed";
        if ("screen".equals(id)) return "Fabric screen events are unavailable";
        return vanilla.unavailableReason(id);
    }

    /**
     * Closes the Fabric session first, so its listeners stop at once. If restoring the bytecode
     * hooks fails, the installation stays recorded and a later restore tries again.
     */
    @Override
    public void restore() throws Exception {
        if (fabric == null) return;
        installed = false;
        delivered = Set.of();
        fabric.close();
        vanilla.restore();
        fabric = null;
        vanilla = null;
    }
}

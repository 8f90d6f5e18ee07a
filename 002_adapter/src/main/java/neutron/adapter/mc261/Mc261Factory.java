/*
 * Checks that the host's release, loader and namespace match exactly, picks a name resolver,
 * builds the game adapter, and then, on the game's client scheduler, loads this release's backend
 * services by reflection and wraps everything in a session. Identity checks run before any
 * binding, so a mismatched host fails with IllegalArgumentException before any game member is
 * resolved. Mc261Game must be built first because its scheduler decides where the rest of the
 * setup runs.
 */
package neutron.adapter.mc261;

import java.lang.reflect.Constructor;
import java.util.Set;

import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.loader.fabric.FabricNames;
import neutron.adapter.mc261.game.Mc261Game;
import neutron.adapter.mc261.game.Mc261Session;
import neutron.adapter.mc261.game.ReleaseBackends;
import neutron.spi.AdapterFactory;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.VersionAdapter;

/** The 26.1 release series, discriminated by explicit identity — never by ranges. */
public final class Mc261Factory implements AdapterFactory {

    @Override
    public int spiVersion() {
        return 1;
    }

    @Override
    public VersionAdapter open(Host host, NameResolver supplied) throws Exception {
        // Membership in the fixed set of 26.1 releases, so "26.1.3" or "26.2" is refused.
        if (!Set.of("26.1", "26.1.1", "26.1.2").contains(host.releaseId())) {
            throw new IllegalArgumentException("Unexpected release " + host.releaseId());
        }
        // Forge and NeoForge must report the mojmap namespace; other loaders are left to the
        // resolver identity check further down.
        if (("forge".equals(host.loader()) || "neoforge".equals(host.loader()))
                && !"mojmap".equals(host.namespace())) {
            throw new IllegalArgumentException(
                    "Unexpected " + host.loader() + " namespace " + host.namespace());
        }
        // Fabric and Quilt open their own resolver from this class's loader; every other loader
        // uses the one passed in.
        var resolver = switch (host.loader()) {
            case "fabric", "quilt" -> FabricNames.open(
                    host.releaseId(), host.clientClass(), Mc261Factory.class.getClassLoader());
            default -> supplied;
        };
        if (!host.namespace().equals(resolver.namespace())) {
            throw new IllegalArgumentException("Unexpected 26.1 adapter identity "
                    + host.releaseId() + "/" + resolver.namespace());
        }
        var game = new Mc261Game(host, resolver);
        return Mc261Session.onClient(game.clientThread(), () -> {
            var input = new ModernInput(host, resolver);
            // Loaded by name without running static initializers; the constructor must take
            // exactly these four parameter types in this order.
            Constructor<? extends ReleaseBackends> constructor = Class.forName(
                            "neutron.adapter.mc261.hooks.Mc261Backends",
                            false,
                            Mc261Factory.class.getClassLoader())
                    .asSubclass(ReleaseBackends.class)
                    .getConstructor(Host.class, NameResolver.class, Mc261Game.class, ModernInput.class);
            var services = constructor.newInstance(host, resolver, game, input);
            // A failed session closes the services built above, keeping a cleanup failure as
            // suppressed on the original one.
            try {
                return new Mc261Session(host, resolver, game, input, services);
            } catch (Exception | Error failure) {
                try {
                    services.close();
                } catch (Exception cleanup) {
                    failure.addSuppressed(cleanup);
                }
                throw failure;
            }
        });
    }
}

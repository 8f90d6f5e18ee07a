/*
 * Checks that the host's release, loader and namespace match exactly, picks a name resolver,
 * builds the game adapter, and then, on the game's client scheduler, loads this release's backend
 * services by reflection and wraps everything in a session. Identity checks run before any
 * binding, so a mismatched host fails with IllegalArgumentException before any game member is
 * resolved. Mc1214Game must be built first because its scheduler decides where the rest of the
 * setup runs.
 */
package neutron.adapter.mc1214;

import java.lang.reflect.Constructor;

import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.loader.fabric.FabricNames;
import neutron.adapter.mc1214.game.Mc1214Game;
import neutron.adapter.mc1214.game.Mc1214Session;
import neutron.adapter.mc1214.game.ReleaseBackends;
import neutron.spi.AdapterFactory;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.VersionAdapter;

/** The 1.21.4 release, discriminated by explicit identity — never by ranges. */
public final class Mc1214Factory implements AdapterFactory {

    @Override
    public int spiVersion() {
        return 1;
    }

    @Override
    public VersionAdapter open(Host host, NameResolver supplied) throws Exception {
        // Exactly this release, so "1.21.3" or "1.21.5" is refused.
        if (!"1.21.4".equals(host.releaseId())) {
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
                    host.releaseId(), host.clientClass(), Mc1214Factory.class.getClassLoader());
            default -> supplied;
        };
        if (!host.namespace().equals(resolver.namespace())) {
            throw new IllegalArgumentException("Unexpected 1.21.4 adapter identity "
                    + host.releaseId() + "/" + resolver.namespace());
        }
        var game = new Mc1214Game(host, resolver);
        return Mc1214Session.onClient(game.clientThread(), () -> {
            var input = new ModernInput(host, resolver);
            // Loaded by name without running static initializers; the constructor must take
            // exactly these four parameter types in this order.
            Constructor<? extends ReleaseBackends> constructor = Class.forName(
                            "neutron.adapter.mc1214.hooks.Mc1214Backends",
                            false,
                            Mc1214Factory.class.getClassLoader())
                    .asSubclass(ReleaseBackends.class)
                    .getConstructor(Host.class, NameResolver.class, Mc1214Game.class, ModernInput.class);
            var services = constructor.newInstance(host, resolver, game, input);
            // A failed session closes the services built above, keeping a cleanup failure as
            // suppressed on the original one.
            try {
                return new Mc1214Session(host, resolver, game, input, services);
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

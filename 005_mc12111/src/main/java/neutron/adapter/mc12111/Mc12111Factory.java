/*
 * Checks that the host's release, loader and namespace match exactly, picks a name resolver,
 * builds the game adapter, and then, on the game's client scheduler, loads this release's backend
 * services by reflection and wraps everything in a session. Identity checks run before any
 * binding, so a mismatched host fails with IllegalArgumentException before any game member is
 * resolved. Mc12111Game must be built first because its scheduler decides where the rest of the
 * setup runs.
 */
package neutron.adapter.mc12111;

import java.lang.reflect.Constructor;

import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.loader.fabric.FabricNames;
import neutron.adapter.mc12111.game.Mc12111Game;
import neutron.adapter.mc12111.game.Mc12111Session;
import neutron.adapter.mc12111.game.ReleaseBackends;
import neutron.spi.AdapterFactory;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.VersionAdapter;

/** The 1.21.11 release, discriminated by explicit identity — never by ranges. */
public final class Mc12111Factory implements AdapterFactory {

    @Override
    public int spiVersion() {
        return 1;
    }

    @Override
    public VersionAdapter open(Host host, NameResolver supplied) throws Exception {
        // Exactly this release, so "1.21.10" or "1.21.12" is refused.
        if (!"1.21.11".equals(host.releaseId())) {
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
                    host.releaseId(), host.clientClass(), Mc12111Factory.class.getClassLoader());
            default -> supplied;
        };
        if (!host.namespace().equals(resolver.namespace())) {
            throw new IllegalArgumentException("Unexpected 1.21.11 adapter identity "
                    + host.releaseId() + "/" + resolver.namespace());
        }
        var game = new Mc12111Game(host, resolver);
        return Mc12111Session.onClient(game.clientThread(), () -> {
            var input = new ModernInput(host, resolver);
            // Loaded by name without running static initializers; the constructor must take
            // exactly these four parameter types in this order.
            Constructor<? extends ReleaseBackends> constructor = Class.forName(
                            "neutron.adapter.mc12111.hooks.Mc12111Backends",
                            false,
                            Mc12111Factory.class.getClassLoader())
                    .asSubclass(ReleaseBackends.class)
                    .getConstructor(Host.class, NameResolver.class, Mc12111Game.class, ModernInput.class);
            var services = constructor.newInstance(host, resolver, game, input);
            // A failed session closes the services built above, keeping a cleanup failure as
            // suppressed on the original one.
            try {
                return new Mc12111Session(host, resolver, game, input, services);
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

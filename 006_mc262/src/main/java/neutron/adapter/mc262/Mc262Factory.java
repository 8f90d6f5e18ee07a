/*
 * Checks that the host's release, loader and namespace match exactly, picks a name resolver,
 * builds the game adapter, and then, on the game's client scheduler, loads this release's backend
 * services by reflection and wraps everything in a session. Identity checks run before any
 * binding, so a mismatched host fails with IllegalArgumentException before any game member is
 * resolved. Mc262Game must be built first because its scheduler decides where the rest of the
 * setup runs.
 */
package neutron.adapter.mc262;

import java.lang.reflect.Constructor;
import java.util.Set;

import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.loader.fabric.FabricNames;
import neutron.adapter.mc262.game.Mc262Game;
import neutron.adapter.mc262.game.Mc262Session;
import neutron.adapter.mc262.game.ReleaseBackends;
import neutron.spi.AdapterFactory;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.VersionAdapter;

/** One release series, discriminated by explicit identity — never by ranges. */
public final class Mc262Factory implements AdapterFactory {

    @Override
    public int spiVersion() {
        return 1;
    }

    @Override
    public VersionAdapter open(Host host, NameResolver supplied) throws Exception {
        // Membership in a fixed set, so a release such as "26.5" is rejected even though it would
        // sort after "26.4".
        if (!Set.of("26.2", "26.3", "26.4").contains(host.releaseId())) {
            throw new IllegalArgumentException("Unexpected release " + host.releaseId());
        }
        // Forge and NeoForge must report the mojmap namespace; other loaders are left to the
        // resolver identity check further down.
        if (("forge".equals(host.loader()) || "neoforge".equals(host.loader()))
                && !"mojmap".equals(host.namespace())) {
            throw new IllegalArgumentException(
                    "Unexpected " + host.loader() + " namespace " + host.namespace());
        }
        // Fabric and Quilt ignore the supplied resolver and open their own from this class's
        // loader; every other loader uses the one passed in.
        var resolver = switch (host.loader()) {
            case "fabric", "quilt" -> FabricNames.open(
                    host.releaseId(), host.clientClass(), Mc262Factory.class.getClassLoader());
            default -> supplied;
        };
        // The resolver's namespace must equal the host's, so a resolver that disagrees with the
        // host aborts here.
        if (!host.namespace().equals(resolver.namespace())) {
            throw new IllegalArgumentException("Unexpected 26.2–26.4 adapter identity "
                    + host.releaseId() + "/" + resolver.namespace());
        }
        var game = new Mc262Game(host, resolver);
        return Mc262Session.onClient(game.clientThread(), () -> {
            var input = new ModernInput(host, resolver);
            // Loaded by name without running static initializers; asSubclass throws
            // ClassCastException for a class that is not a ReleaseBackends, and the constructor
            // must take exactly these four parameter types in this order.
            Constructor<? extends ReleaseBackends> constructor = Class.forName(
                            "neutron.adapter.mc262.hooks.Mc262Backends",
                            false,
                            Mc262Factory.class.getClassLoader())
                    .asSubclass(ReleaseBackends.class)
                    .getConstructor(Host.class, NameResolver.class, Mc262Game.class, ModernInput.class);
            var services = constructor.newInstance(host, resolver, game, input);
            // If the session constructor fails, the services built above are closed before the
            // original failure is rethrown, with any cleanup exception attached to it as
            // suppressed.
            try {
                return new Mc262Session(host, resolver, game, input, services);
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

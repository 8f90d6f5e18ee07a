/*
 * The release-specific services a 26.2–26.4 session is built on. Mc262Factory loads the one
 * implementation (hooks.Mc262Backends) by name and hands it to Mc262Session, which takes its
 * renderer and native hook installer, binds playback and badges into it, lets ScreenEvents draw
 * through its frames and register the input reset, and asks it last for ports. close releases
 * what it built; the session calls it once, as the last step of its own close.
 */
package neutron.adapter.mc262.game;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.badges.ProviderBadges;
import neutron.adapter.common.loader.fabric.FabricClientEvents;
import neutron.adapter.common.replay.play.ModernPlayback;
import neutron.spi.Frame;
import neutron.spi.HookInstaller;
import neutron.spi.RenderBackend;

/** The backends of one 26.2–26.4 release. */
public interface ReleaseBackends extends AutoCloseable {

    /** The renderer the session's render backend forwards to. */
    RenderBackend render();

    /** The installer of the release's hook specs, chosen by loader. */
    HookInstaller hooks();

    /** Hands over the session's replay playback, or null to drop it. */
    void bindPlayback(ModernPlayback playback);

    /** Hands over the session's badges. */
    void bindBadges(ProviderBadges badges);

    /** Sets the action run after every input reset of the hooks, replacing an earlier one. */
    void onInputReset(Runnable reset);

    /** Runs draw with a frame on the game's graphics extractor, for the length of the call. */
    void withFrame(Object extractor, float partialTicks, Consumer<Frame> draw);

    /** Has the Fabric installer draw the session's owned screens; other installers ignore it. */
    void ownedScreenEvents(Supplier<?> currentScreen, FabricClientEvents.Screen draw);

    /** The port of that type these backends offer now, if any. */
    <T> Optional<T> feature(Class<T> type);

    @Override
    void close();
}

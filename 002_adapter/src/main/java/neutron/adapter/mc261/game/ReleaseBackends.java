/*
 * What the 26.1 session needs from this release's backends, which the factory loads by name: the
 * render backend and native hook installer, frames over a GuiGraphicsExtractor, the Fabric draw of
 * owned screens, the playback and badges handed over after construction, the input-reset callback,
 * and the feature ports the backends serve. close detaches everything the backends attached.
 */
package neutron.adapter.mc261.game;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.badges.ProviderBadges;
import neutron.adapter.common.loader.fabric.FabricClientEvents;
import neutron.adapter.common.replay.play.ModernPlayback;
import neutron.spi.Frame;
import neutron.spi.HookInstaller;
import neutron.spi.RenderBackend;

/** The 26.1 release backends, as the session and the factory see them. */
public interface ReleaseBackends extends AutoCloseable {

    /** The render backend canvases are drawn through. */
    RenderBackend render();

    /** The installer of this release's hooks. */
    HookInstaller hooks();

    /** A frame over the extractor, for drawing that happens within the current callback. */
    Frame frame(Object extractor, float partialTicks);

    /** Runs callback with a frame over the extractor, valid only during the call. */
    void withFrame(Object extractor, float partialTicks, Consumer<Frame> callback);

    /** Hands the draw of owned screens to the Fabric installer, if that is the one in use. */
    void ownedScreenEvents(Supplier<?> currentScreen, FabricClientEvents.Screen draw);

    /** Gives the backends the session's badges. */
    void bindBadges(ProviderBadges badges);

    /** Runs reset, after the backends' own resets, whenever input state is reset; null for none. */
    void onInputReset(Runnable reset);

    /** The port serving type, if these backends have it bound and its hooks active. */
    <T> Optional<T> feature(Class<T> type);

    /** Gives the backends the session's playback; null clears it. */
    void bindPlayback(ModernPlayback playback);

    @Override
    void close();
}

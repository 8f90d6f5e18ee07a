/*
 * What the 1.21.11 session and hook table need from this release's backends, which the factory
 * loads by name: the render backend and native hook installer, frames over a GuiGraphics, the
 * playback and badges handed over after construction, the input-reset callback, and the feature
 * ports the backends serve. close detaches everything the backends attached.
 */
package neutron.adapter.mc12111.game;

import java.util.Optional;
import java.util.function.Consumer;

import neutron.adapter.common.badges.ProviderBadges;
import neutron.adapter.common.replay.play.ModernPlayback;
import neutron.spi.Frame;
import neutron.spi.HookInstaller;
import neutron.spi.RenderBackend;

/** The 1.21.11 release backends, as the session, the hooks and the factory see them. */
public interface ReleaseBackends extends AutoCloseable {

    /** The render backend canvases are drawn through. */
    RenderBackend render();

    /** The installer of this release's hooks. */
    HookInstaller hooks();

    /** Runs callback with a frame over the GUI graphics, valid only during the call. */
    void withFrame(Object graphics, float partialTicks, Consumer<Frame> callback);

    /** Gives the backends the session's badges. */
    void bindBadges(ProviderBadges badges);

    /** Runs reset, after the backends' own resets, whenever input state is reset. */
    void onInputReset(Runnable reset);

    /** The port serving type, if these backends have it bound and its hooks active. */
    <T> Optional<T> feature(Class<T> type);

    /** Gives the backends the session's playback. */
    void bindPlayback(ModernPlayback playback);

    @Override
    void close();
}

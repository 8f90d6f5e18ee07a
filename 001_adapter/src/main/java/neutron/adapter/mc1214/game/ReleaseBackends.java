/*
 * What the 1.21.4 session and its screen events need from this release's backends, which the
 * factory loads by name: the render backend and native hook installer, frames over a GuiGraphics,
 * the playback and badges handed over after construction, and the feature ports the backends
 * serve. close releases what the backends built; the factory calls it when no session could be
 * built on them.
 */
package neutron.adapter.mc1214.game;

import java.util.Optional;
import java.util.function.Consumer;

import neutron.adapter.common.badges.ProviderBadges;
import neutron.adapter.common.replay.play.ModernPlayback;
import neutron.spi.Frame;
import neutron.spi.HookInstaller;
import neutron.spi.RenderBackend;

/** The 1.21.4 release backends, as the session, the screen events and the factory see them. */
public interface ReleaseBackends extends AutoCloseable {

    /** The render backend canvases are drawn through; closing it releases the backends. */
    RenderBackend render();

    /** The installer of this release's hooks, chosen by loader. */
    HookInstaller hooks();

    /** Runs callback with a frame over the GUI graphics, valid only during the call. */
    void withFrame(Object graphics, float partialTicks, Consumer<Frame> callback);

    /** Gives the backends the session's playback. */
    void bindPlayback(ModernPlayback playback);

    /** Gives the backends the session's badges. */
    void bindBadges(ProviderBadges badges);

    /** The port serving type, if these backends have it bound and its hooks active. */
    <T> Optional<T> feature(Class<T> type);

    @Override
    void close();
}

/*
 * Builds one version adapter from a game handle, input and release backends, wiring playback,
 * badges, screens, skins and particle hooks in the constructor. Hook install, hook restore and
 * close all take a non-blocking lifecycle lock, so an overlapping lifecycle call from another
 * thread fails instead of waiting, and each pushes its game-side work onto the client thread
 * through onClient. Feature lookups check fixed port types first, then badges, the game and the
 * release, in that order. Once close begins, install is refused, and after a completed close later
 * closes return at once.
 */
package neutron.adapter.mc261.game;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import neutron.adapter.common.badges.ProviderBadges;
import neutron.adapter.common.cosmetics.WearableRuntime;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.replay.play.ModernPlayback;
import neutron.adapter.common.screen.ModernScreenFactory;
import neutron.adapter.common.skins.SkinLayerSession;
import neutron.adapter.common.visual.ParticleHooks;
import neutron.spi.ClientThread;
import neutron.spi.FeatureDiagnostics;
import neutron.spi.GameAccess;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.InputBackend;
import neutron.spi.NameResolver;
import neutron.spi.RenderBackend;
import neutron.spi.ScreenFactory;
import neutron.spi.SessionEvents;
import neutron.spi.VersionAdapter;
import neutron.spi.port.AtlasAnimationAccess;
import neutron.spi.port.CtmAtlasAccess;
import neutron.spi.port.DynamicLightAccess;
import neutron.spi.port.FogControl;
import neutron.spi.port.G2mGlint;
import neutron.spi.port.G2mHitColor;
import neutron.spi.port.GameFrameCapture;
import neutron.spi.port.ItemAnimationAccess;
import neutron.spi.port.MobSizeAccess;
import neutron.spi.port.ParticleAdmission;
import neutron.spi.port.ParticleChangerAccess;
import neutron.spi.port.PotionFoilAccess;
import neutron.spi.port.RenderDetailsAccess;
import neutron.spi.port.ReplayPlayback;
import neutron.spi.port.SkinLayers;
import neutron.spi.port.SkyTimeAccess;
import neutron.spi.port.TabStyleAccess;
import neutron.spi.port.TerrainQuadAccess;
import neutron.spi.port.WeatherStyleAccess;
import neutron.spi.port.WorldColorAccess;

/** One initialized 26.1 game, screen, control, and particle surface. */
public final class Mc261Session implements VersionAdapter {
    private final Mc261Game game;
    private final ModernPlayback playback;
    private final ProviderBadges badges;
    private final ModernInput input;
    private final ModernScreenFactory screens;
    private final ScreenEvents screenEvents;
    private final InputBackend controls;
    private final ReleaseBackends release;
    private final RenderBackend render;
    /**
     * Only tryLock is ever used on it, so contention raises an exception rather than blocking;
     * being reentrant, it lets close call hooks.restore while already holding it.
     */
    private final ReentrantLock lifecycle = new ReentrantLock();
    private final HookInstaller hooks;
    private final ParticleHooks particles;
    private final SkinLayerSession skins;
    /**
     * closing is set at the start of close and never cleared, so installs stay refused even if
     * close fails partway; closed is set only after all client-thread teardown succeeds, so a
     * failed close can be retried.
     */
    private boolean closing, closed;

    public Mc261Session(Host host, NameResolver names, Mc261Game game, ModernInput input,
            ReleaseBackends release) throws ReflectiveOperationException {
        this.game = game;
        this.playback = new ModernPlayback(host, game.minecraft(), game.clientThread(), names);
        ProviderBadges created = null;
        try {
            // The release receives playback and badges as soon as each exists, before any of its
            // backends are read below.
            release.bindPlayback(playback);
            this.badges = created = new ProviderBadges(host, names, game.minecraft(), game.clientThread());
            release.bindBadges(badges);
            this.input = input;
            this.release = release;
            // requireNonNull makes construction fail at once if the release supplies no render
            // backend.
            this.render = Objects.requireNonNull(release.render());
            this.screenEvents = new ScreenEvents(game, input::keyboardBinding, input::mouseBinding, release);
            this.screens = new ModernScreenFactory(host.releaseId(), names, game.minecraft(), screenEvents);
            // screenEvents is built before screens exists, so this call closes the loop once both
            // objects are available.
            screenEvents.bindScreens(game::currentScreen, screens::isCurrent);
            HookInstaller nativeHooks = Objects.requireNonNull(release.hooks());
            skins = new SkinLayerSession(nativeHooks, host, names, game.minecraft(), Mc261Session.class);
            particles = new ParticleHooks(host, names, skins);
            particles.tabPingFont(render, release::withFrame);
            // Wraps the native installer: install and restore run particle and screen-event work on
            // the client thread under the lifecycle lock, and active merges ids from both sources.
            this.hooks = new HookInstaller() {
                @Override
                public void install(SessionEvents events) throws Exception {
                    enterLifecycle();
                    try {
                        // Refusing here keeps hooks from being reattached to a session that is being
                        // torn down.
                        if (closing) throw new IllegalStateException("Session closing");
                        onClient(game.clientThread(), () -> {
                            // Particles install before screen events attach; restore undoes them in
                            // the reverse order.
                            particles.install(game.pingEvents(events));
                            screenEvents.attach(events);
                            return null;
                        });
                    } finally {
                        lifecycle.unlock();
                    }
                }

                @Override
                public boolean active(String id) {
                    return screenEvents.provides(id) || nativeHooks.active(id);
                }

                @Override
                public String unavailableReason(String id) {
                    // Returns null for any active id, including ids only screenEvents provides, which
                    // the native installer would not report as active.
                    return active(id) ? null : nativeHooks.unavailableReason(id);
                }

                @Override
                public void restore() throws Exception {
                    enterLifecycle();
                    try {
                        onClient(game.clientThread(), () -> {
                            screenEvents.detach();
                            particles.restore();
                            return null;
                        });
                    } finally {
                        lifecycle.unlock();
                    }
                }
            };
            this.controls = new InputBackend() {
                // Set before the attempt, so enabling vanilla controls is tried at most once; after a
                // failure, later registrations skip it and go straight to input.register.
                private boolean attempted;

                @Override
                public boolean down(int binding) {
                    return input.down(binding);
                }

                @Override
                public String displayName(int binding) {
                    return input.displayName(binding);
                }

                @Override
                public AutoCloseable register(String label, int binding, IntSupplier configured,
                        IntConsumer changed, Runnable pressed) throws Exception {
                    if (!attempted) {
                        attempted = true;
                        try {
                            input.enableControls(host, names, game.controlsInvalidator());
                        } catch (Exception | LinkageError failure) {
                            host.log("26.1 vanilla Controls unavailable", failure);
                            throw new UnsupportedOperationException("Vanilla Controls unavailable", failure);
                        }
                    }
                    return input.register(label, binding, configured, changed, pressed);
                }
            };
        } catch (Throwable failure) {
            // A failed construction closes the playback and badges made so far, as close does; the
            // session is built on the client thread, where both close.
            try {
                playback.close();
                if (created != null) created.finishClose();
            } catch (Throwable cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw failure;
        }
    }

    @Override public GameAccess game() { return game; }

    @Override public ClientThread clientThread() { return game.clientThread(); }

    @Override public InputBackend input() { return controls; }

    @Override public ScreenFactory screens() { return screens; }

    @Override public RenderBackend render() { return render; }

    @Override public HookInstaller hooks() { return hooks; }

    @Override
    public <T> Optional<T> feature(Class<T> type) {
        // particles itself serves diagnostics, and playback serves both frame capture and replay;
        // the other ports come from Optional accessors that stay empty when a port is unavailable.
        if (type == FeatureDiagnostics.class) return Optional.of(type.cast(particles));
        if (type == SkinLayers.class) return skins.port().map(type::cast);
        if (type == ParticleAdmission.class) return particles.port().map(type::cast);
        if (type == ParticleChangerAccess.class) return particles.changer().map(type::cast);
        if (type == AtlasAnimationAccess.class) return particles.animations().map(type::cast);
        if (type == G2mHitColor.class) return particles.hitColor().map(type::cast);
        if (type == ItemAnimationAccess.class) return particles.itemAnimations().map(type::cast);
        if (type == PotionFoilAccess.class) return particles.potionFoil().map(type::cast);
        if (type == MobSizeAccess.class) return particles.mobSize().map(type::cast);
        if (type == G2mGlint.class) return particles.glint().map(type::cast);
        if (type == DynamicLightAccess.class) return particles.dynamicLights().map(type::cast);
        if (type == TerrainQuadAccess.class) return particles.terrainQuads().map(type::cast);
        if (type == CtmAtlasAccess.class) return particles.connectedAtlas().map(type::cast);
        if (type == WorldColorAccess.class) return particles.worldColors().map(type::cast);
        if (type == RenderDetailsAccess.class) return particles.renderDetails().map(type::cast);
        if (type == FogControl.class) return particles.fog().map(type::cast);
        if (type == SkyTimeAccess.class) return particles.skyTime().map(type::cast);
        if (type == WeatherStyleAccess.class) return particles.weatherStyle().map(type::cast);
        if (type == TabStyleAccess.class) return particles.tab().map(type::cast);
        if (type == GameFrameCapture.class) return Optional.of(type.cast(playback));
        if (type == ReplayPlayback.class) return Optional.of(type.cast(playback));
        // First non-empty source wins: a type offered by both the game and the release comes from
        // the game.
        Optional<T> value = badges.feature(type)
                .or(() -> game.feature(type))
                .or(() -> release.feature(type));
        // Any WearableRuntime result, whichever source supplied it, is bound to this session's
        // badges on every lookup, so repeated lookups rebind it.
        if (value.orElse(null) instanceof WearableRuntime wardrobe) wardrobe.bindBadges(badges);
        return value;
    }

    private void enterLifecycle() {
        // A thread that already holds the lock succeeds again here; any other thread gets
        // IllegalStateException.
        if (!lifecycle.tryLock()) throw new IllegalStateException("Session lifecycle change in progress");
    }

    /**
     * Only starts closing badges; badges.finishClose runs later inside close, on the client
     * thread.
     */
    @Override public CompletableFuture<?> prepareClose() throws Exception { return badges.close(); }

    @Override public void close() throws Exception {
        enterLifecycle();
        try {
            if (closed) return;
            closing = true;
            // Ping and hooks are shut down before teardown, so screen and particle hooks are
            // detached before the objects behind them close.
            game.closePing();
            hooks.restore();
            // The release closes last, after everything that was bound to it or built from it.
            onClient(clientThread(), () -> {
                game.closePlayerContext();
                playback.close();
                badges.finishClose();
                screens.close();
                input.close();
                game.restoreGamma();
                release.close();
                return null;
            });
            closed = true;
        } finally {
            lifecycle.unlock();
        }
    }

    /**
     * Runs the work inline when already on the client thread, since waiting on its own queue would
     * never finish; otherwise it submits a FutureTask and blocks until the task completes.
     */
    public static <T> T onClient(ClientThread scheduler, Callable<T> work) throws Exception {
        if (scheduler.isCurrent()) return work.call();
        FutureTask<T> result = new FutureTask<>(work);
        Future<?> scheduled = scheduler.submit(result);
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    // Waits for the submission first, then reads the task's own result, where the
                    // work's failure appears as ExecutionException.
                    scheduled.get();
                    return result.get();
                } catch (InterruptedException ignored) {
                    // An interrupt does not abandon the wait; it is remembered and the flag is
                    // restored in finally after the work has finished or failed.
                    interrupted = true;
                } catch (ExecutionException failure) {
                    // Exceptions and Errors from the work, or from the scheduler, are rethrown
                    // unwrapped; any other cause, including null, is wrapped in
                    // IllegalStateException.
                    if (failure.getCause() instanceof Exception cause) throw cause;
                    if (failure.getCause() instanceof Error cause) throw cause;
                    throw new IllegalStateException(failure.getCause());
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }
}

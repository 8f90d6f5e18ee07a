/*
 * Builds one game-version session from a game handle, an input layer and release backends. The
 * constructor wires up playback, badges, screens, skin layers and particle hooks, and the
 * VersionAdapter accessors hand them out. Hook install, hook restore and close all take one
 * lifecycle lock with tryLock, so a lifecycle change from another thread fails at once instead of
 * waiting. Client-side work goes through onClient, which runs inline on the client thread and
 * otherwise submits the work and blocks until it finishes. Feature lookup matches a fixed list of
 * port types first, then asks badges, the game and the release backends, in that order.
 */
package neutron.adapter.mc1214.game;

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
import neutron.adapter.common.loader.fabric.FabricHooks;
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
import neutron.spi.port.InventoryPresentation;
import neutron.spi.port.ItemAnimationAccess;
import neutron.spi.port.MobSizeAccess;
import neutron.spi.port.ParticleAdmission;
import neutron.spi.port.ParticleChangerAccess;
import neutron.spi.port.PotionFoilAccess;
import neutron.spi.port.RenderDetailsAccess;
import neutron.spi.port.ReplayPlayback;
import neutron.spi.port.ScrollableTooltipAccess;
import neutron.spi.port.SkinLayers;
import neutron.spi.port.SkyTimeAccess;
import neutron.spi.port.TabStyleAccess;
import neutron.spi.port.TerrainQuadAccess;
import neutron.spi.port.WeatherStyleAccess;
import neutron.spi.port.WorldColorAccess;

public final class Mc1214Session implements VersionAdapter {
    private final Mc1214Game game;
    private final ModernPlayback playback;
    private final ProviderBadges badges;
    private final ModernInput input;
    private final ModernScreenFactory screens;
    private final ScreenEvents screenEvents;
    private final InputBackend controls;
    private final ReleaseBackends release;
    private final RenderBackend render;
    private final ReentrantLock lifecycle = new ReentrantLock();
    private final HookInstaller hooks;
    private final ParticleHooks particles;
    private final SkinLayerSession skins;
    /**
     * Set when close begins and never cleared, so any later install throws even if that close
     * failed partway.
     */
    private boolean closing;
    /**
     * Set only after the client-thread teardown has returned normally, so a close that threw can
     * be called again and will repeat every step.
     */
    private boolean closed;

    public Mc1214Session(Host host, NameResolver names, Mc1214Game game, ModernInput input, ReleaseBackends release)
            throws ReflectiveOperationException {
        this.game = game;
        playback = new ModernPlayback(host, game.minecraft(), game.clientThread(), names);
        ProviderBadges created = null;
        try {
            release.bindPlayback(playback);
            badges = created = new ProviderBadges(host, names, game.minecraft(), game.clientThread());
            this.input = input;
            this.release = release;
            release.bindBadges(badges);
            // Construction fails here if the release supplies no render backend, rather than later on
            // first use.
            render = Objects.requireNonNull(release.render());
            screenEvents = new ScreenEvents(game, input::keyboardBinding,
                    input::mouseBinding, release);
            screens = new ModernScreenFactory(host.releaseId(), names, game.minecraft(), screenEvents);
            HookInstaller nativeHooks = Objects.requireNonNull(release.hooks());
            // With Fabric hooks, the screen factory draws through Fabric's owned screen events and
            // only while Fabric reports the "screen" hook as active.
            if (nativeHooks instanceof FabricHooks fabric) {
                screens.bindFabricDraw(fabric::ownedScreenEvents, () -> fabric.active("screen"));
            }
            skins = new SkinLayerSession(nativeHooks, host, names, game.minecraft(), Mc1214Session.class);
            particles = new ParticleHooks(host, names, skins);
            particles.tabPingFont(render, release::withFrame);
            // Wraps the native installer: install and restore run their listener work as one
            // client-thread task under the lifecycle lock, and a hook counts as active if either
            // screen events or the native hooks provide it.
            hooks = new HookInstaller() {
                @Override public void install(SessionEvents events) throws Exception {
                    enterLifecycle();
                    try {
                        // Checked under the lock, so an install can never slip in after close has
                        // started.
                        if (closing) {
                            throw new IllegalStateException("Session closing");
                        }
                        onClient(game.clientThread(), () -> {
                            particles.install(game.pingEvents(events));
                            screenEvents.attach(events);
                            return null;
                        });
                    } finally {
                        lifecycle.unlock();
                    }
                }

                @Override public boolean active(String id) {
                    return screenEvents.provides(id) || nativeHooks.active(id);
                }

                // Gives null for any active id; otherwise only the native hooks are asked for a
                // reason.
                @Override public String unavailableReason(String id) {
                    return active(id) ? null : nativeHooks.unavailableReason(id);
                }

                @Override public void restore() throws Exception {
                    enterLifecycle();
                    try {
                        // Tooltip policy and inventory presentation are cleared only if the release
                        // offers those ports; empty Optionals are skipped.
                        onClient(game.clientThread(), () -> {
                            release.feature(ScrollableTooltipAccess.class)
                                    .ifPresent(port -> port.policy(null));
                            release.feature(InventoryPresentation.class)
                                    .ifPresent(InventoryPresentation::clear);
                            screenEvents.detach();
                            particles.restore();
                            return null;
                        });
                    } finally {
                        lifecycle.unlock();
                    }
                }
            };
            controls = new InputBackend() {
                private boolean attempted;

                @Override public boolean down(int binding) {
                    return input.down(binding);
                }

                @Override public String displayName(int binding) {
                    return input.displayName(binding);
                }

                @Override public AutoCloseable register(String name, int binding, IntSupplier get,
                                                        IntConsumer set, Runnable change)
                        throws Exception {
                    // Vanilla controls are enabled lazily, once, on the first registration.
                    if (!attempted) {
                        // Set before the attempt, so a failure is not retried: later registrations go
                        // straight to input.register.
                        attempted = true;
                        try {
                            input.enableControls(host, names, game.controlsInvalidator());
                        } catch (Exception | LinkageError failure) {
                            host.log("1.21.4 vanilla Controls unavailable", failure);
                            throw new UnsupportedOperationException("Vanilla Controls unavailable", failure);
                        }
                    }
                    return input.register(name, binding, get, set, change);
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

    @Override public GameAccess game() {
        return game;
    }

    @Override public ClientThread clientThread() {
        return game.clientThread();
    }

    @Override public InputBackend input() {
        return controls;
    }

    @Override public ScreenFactory screens() {
        return screens;
    }

    @Override public RenderBackend render() {
        return render;
    }

    @Override public HookInstaller hooks() {
        return hooks;
    }

    @Override public <T> Optional<T> feature(Class<T> type) {
        // Types are matched by exact Class identity, so a request for a subtype or supertype of a
        // port skips these branches and goes to the fallback chain below.
        if (type == FeatureDiagnostics.class) {
            return Optional.of(type.cast(particles));
        }
        if (type == SkinLayers.class) {
            return skins.port().map(type::cast);
        }
        if (type == ParticleAdmission.class) {
            return particles.port().map(type::cast);
        }
        if (type == ParticleChangerAccess.class) {
            return particles.changer().map(type::cast);
        }
        if (type == AtlasAnimationAccess.class) {
            return particles.animations().map(type::cast);
        }
        if (type == G2mHitColor.class) {
            return particles.hitColor().map(type::cast);
        }
        if (type == ItemAnimationAccess.class) {
            return particles.itemAnimations().map(type::cast);
        }
        if (type == PotionFoilAccess.class) {
            return particles.potionFoil().map(type::cast);
        }
        if (type == MobSizeAccess.class) {
            return particles.mobSize().map(type::cast);
        }
        if (type == G2mGlint.class) {
            return particles.glint().map(type::cast);
        }
        if (type == DynamicLightAccess.class) {
            return particles.dynamicLights().map(type::cast);
        }
        if (type == TerrainQuadAccess.class) {
            return particles.terrainQuads().map(type::cast);
        }
        if (type == CtmAtlasAccess.class) {
            return particles.connectedAtlas().map(type::cast);
        }
        if (type == WorldColorAccess.class) {
            return particles.worldColors().map(type::cast);
        }
        if (type == RenderDetailsAccess.class) {
            return particles.renderDetails().map(type::cast);
        }
        if (type == FogControl.class) {
            return particles.fog().map(type::cast);
        }
        if (type == SkyTimeAccess.class) {
            return particles.skyTime().map(type::cast);
        }
        if (type == WeatherStyleAccess.class) {
            return particles.weatherStyle().map(type::cast);
        }
        if (type == TabStyleAccess.class) {
            return particles.tab().map(type::cast);
        }
        if (type == ReplayPlayback.class) {
            return Optional.of(type.cast(playback));
        }
        // The first source with a non-empty result wins; badges are asked first, then the game,
        // then the release backends.
        Optional<T> feature = badges.feature(type)
                .or(() -> game.feature(type))
                .or(() -> release.feature(type));
        // Whatever source supplies a WearableRuntime has the badges bound to it again on every
        // lookup.
        if (feature.orElse(null) instanceof WearableRuntime wardrobe) {
            wardrobe.bindBadges(badges);
        }
        return feature;
    }

    /**
     * tryLock does not wait, so a lifecycle call fails fast while another thread holds the lock.
     * ReentrantLock counts re-entry by the same thread, so nested entry still succeeds.
     */
    private void enterLifecycle() {
        if (!lifecycle.tryLock()) {
            throw new IllegalStateException("Session lifecycle change in progress");
        }
    }

    /**
     * The returned future comes from badges.close(); close() later calls badges.finishClose() on
     * the client thread.
     */
    public CompletableFuture<?> prepareClose() throws Exception {
        return badges.close();
    }

    @Override public void close() throws Exception {
        enterLifecycle();
        try {
            if (closed) {
                return;
            }
            closing = true;
            game.closePing();
            // restore() takes the lifecycle lock again; this works only because the lock is
            // reentrant and close already holds it on this thread.
            hooks.restore();
            // The whole teardown is one client task. If any step throws, the later steps are
            // skipped and closed stays false.
            onClient(clientThread(), () -> {
                game.closePlayerContext();
                playback.close();
                badges.finishClose();
                screens.close();
                input.close();
                game.restoreGamma();
                render.close();
                return null;
            });
            closed = true;
        } finally {
            lifecycle.unlock();
        }
    }

    // Runs work on the client thread and waits for it; interrupts are deferred until the work completes.
    public static <T> T onClient(ClientThread scheduler, Callable<T> work)
            throws Exception {
        // Running inline means the client thread never submits a task and then blocks waiting for
        // that same task.
        if (scheduler.isCurrent()) {
            return work.call();
        }
        // The FutureTask keeps the work's own result or exception, whatever the scheduler's future
        // reports.
        FutureTask<T> result = new FutureTask<>(work);
        Future<?> scheduled = scheduler.submit(result);
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    // After scheduled.get returns, the task has run, so result.get yields the
                    // value or an ExecutionException wrapping the work's failure.
                    scheduled.get();
                    return result.get();
                } catch (InterruptedException e) {
                    // The interrupt is only recorded and the loop waits again, so the caller
                    // always blocks until the work finishes.
                    interrupted = true;
                } catch (ExecutionException e) {
                    // Checked and unchecked exceptions are rethrown unchanged, Errors as Errors;
                    // any other Throwable is wrapped in IllegalStateException.
                    if (e.getCause() instanceof Exception cause) {
                        throw cause;
                    }
                    if (e.getCause() instanceof Error error) {
                        throw error;
                    }
                    throw new IllegalStateException(e.getCause());
                }
            }
        } finally {
            // Restores the interrupt flag once the method returns or throws, so the interrupt is
            // delayed, not lost.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

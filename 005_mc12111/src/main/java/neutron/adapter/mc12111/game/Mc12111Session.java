/*
 * Builds the session a host uses to reach this game release: the constructor wires playback,
 * badges, screens, skin layers and particle hooks together and hands playback and badges to the
 * release backends. Hook install, hook restore and close all take one lock with tryLock, so a
 * lifecycle call that overlaps one on another thread fails fast with IllegalStateException instead
 * of waiting. Work that touches game state goes through onClient, which runs it inline on the
 * client thread or submits it there and blocks for the result. feature() answers capability
 * lookups from a fixed type table first, then from badges, game and release in that order.
 * prepareClose returns the badges close future, and close later calls badges.finishClose.
 */
package neutron.adapter.mc12111.game;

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

public final class Mc12111Session implements VersionAdapter {
  private final Mc12111Game game;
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
   * closing is set at the start of close and makes any later install throw; closed is set only
   * after every teardown step has finished, so a close that throws part way leaves closed false
   * and a later close runs every step again.
   */
  private boolean closing;
  private boolean closed;

  public Mc12111Session(Host host, NameResolver names, Mc12111Game game,
      ModernInput input, ReleaseBackends release) throws ReflectiveOperationException {
    this.game = game;
    playback = new ModernPlayback(host, game.minecraft(), game.clientThread(), names);
    ProviderBadges created = null;
    try {
      release.bindPlayback(playback);
      badges = created = new ProviderBadges(host, names, game.minecraft(), game.clientThread());
      release.bindBadges(badges);
      this.input = input;
      this.release = release;
      // The release must supply both a render backend and a hook backend; requireNonNull makes
      // construction fail with NullPointerException when either is missing.
      render = Objects.requireNonNull(release.render());
      screenEvents = new ScreenEvents(game, input, release);
      screens = new ModernScreenFactory(host.releaseId(), names, game.minecraft(), screenEvents);
      var nativeHooks = Objects.requireNonNull(release.hooks());
      // Only a Fabric hook backend gets screen drawing bound to its own screen events, gated on
      // whether its "screen" hook is active; other backends leave the screen factory without that
      // binding.
      if (nativeHooks
          instanceof FabricHooks fabric) {
        screens.bindFabricDraw(fabric::ownedScreenEvents, () -> fabric.active("screen"));
      }
      skins = new SkinLayerSession(nativeHooks, host, names, game.minecraft(), Mc12111Session.class);
      particles = new ParticleHooks(host, names, skins);
      particles.tabPingFont(render, release::withFrame);
      hooks =
          new HookInstaller() {
            @Override
            public void install(SessionEvents events) throws Exception {
              // Installing takes the lifecycle lock and refuses once closing is set; on the client
              // thread, particles attach to the game's ping-wrapped events before screen events
              // attach.
              enterLifecycle();
              try {
                if (closing) throw new IllegalStateException("Session closing");
                Mc12111Session.onClient(
                    game.clientThread(),
                    () -> {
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
              // A hook id counts as active if either the screen events or the native backend provide
              // it; unavailableReason is null for active ids and otherwise comes from the native
              // backend.
              return screenEvents.provides(id) || nativeHooks.active(id);
            }

            @Override
            public String unavailableReason(String id) {
              return active(id) ? null : nativeHooks.unavailableReason(id);
            }

            @Override
            public void restore() throws Exception {
              // restore does not check closing, because close calls it while already holding the
              // lock; ReentrantLock.tryLock succeeds for the owning thread, and the unlock below
              // releases only that nested hold. Detaching runs in reverse of install order.
              enterLifecycle();
              try {
                Mc12111Session.onClient(
                    game.clientThread(),
                    () -> {
                      screenEvents.detach();
                      particles.restore();
                      return null;
                    });
              } finally {
                lifecycle.unlock();
              }
            }
          };
      controls =
          new InputBackend() {
            // Set before the attempt, so controls are enabled at most once: if enabling fails, later
            // register calls skip it and go straight to input.register.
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
            public AutoCloseable register(
                String label,
                int defaultKey,
                IntSupplier key,
                IntConsumer setKey,
                Runnable action)
                throws Exception {
              if (!attempted) {
                attempted = true;
                try {
                  input.enableControls(host, names, game.controlsInvalidator());
                } catch (Exception | LinkageError failure) {
                  host.log("1.21.11 vanilla Controls unavailable", failure);
                  throw new UnsupportedOperationException("Vanilla Controls unavailable", failure);
                }
              }
              return input.register(label, defaultKey, key, setKey, action);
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

  @Override
  public GameAccess game() {
    return game;
  }

  @Override
  public ClientThread clientThread() {
    return game.clientThread();
  }

  @Override
  public InputBackend input() {
    return controls;
  }

  @Override
  public ScreenFactory screens() {
    return screens;
  }

  @Override
  public RenderBackend render() {
    return render;
  }

  @Override
  public HookInstaller hooks() {
    return hooks;
  }

  @Override
  public <T> Optional<T> feature(Class<T> type) {
    // Types are compared exactly, so a request for a subtype or supertype of one of these ports
    // does not match here and falls through to the provider chain below.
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
    // The first non-empty answer wins: badges, then game, then release. A WearableRuntime from any
    // of them has badges bound on every lookup, not just the first.
    var provider = badges.feature(type).or(() -> game.feature(type)).or(() -> release.feature(type));
    if (provider.orElse(null) instanceof WearableRuntime wardrobe) {
      wardrobe.bindBadges(badges);
    }
    return provider;
  }

  private void enterLifecycle() {
    // tryLock never waits: a second thread gets an exception while a lifecycle change is running,
    // while the thread that holds the lock can enter again.
    if (!lifecycle.tryLock())
      throw new IllegalStateException("Session lifecycle change in progress");
  }

  public CompletableFuture<?> prepareClose() throws Exception {
    return badges.close();
  }

  @Override
  public void close() throws Exception {
    enterLifecycle();
    try {
      if (closed) return;
      closing = true;
      // Ping shutdown and hook restore happen first on the calling thread (restore dispatches its
      // own client work); the remaining teardown runs as one client-thread task in the order
      // shown, with the release backends closed last.
      game.closePing();
      hooks.restore();
      onClient(
          clientThread(),
          () -> {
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

  public static <T> T onClient(ClientThread scheduler, Callable<T> work) throws Exception {
    // Running inline when already on the client thread avoids submitting a task and then blocking
    // that same thread while waiting for it.
    if (scheduler.isCurrent()) return work.call();
    var task = new FutureTask<>(work);
    // The scheduler's future is awaited first, then the task's own future, which carries the
    // work's return value or its failure.
    Future<?> scheduled = scheduler.submit(task);
    var interrupted = false;
    try {
      for (; ; ) {
        try {
          scheduled.get();
          return task.get();
        } catch (InterruptedException ignored) {
          // An interrupt does not abandon the wait: the loop keeps waiting until the task
          // completes and the interrupt flag is restored in finally.
          interrupted = true;
        } catch (ExecutionException failure) {
          // Failures are unwrapped: an Exception or Error thrown by the work is rethrown as-is,
          // and any other Throwable is wrapped in IllegalStateException.
          if (failure.getCause() instanceof Exception exception) throw exception;
          if (failure.getCause() instanceof Error error) throw error;
          throw new IllegalStateException(failure.getCause());
        }
      }
    } finally {
      if (interrupted) Thread.currentThread().interrupt();
    }
  }
}

/*
 * Assembles one version-adapter session from a game handle, an input layer and release-specific
 * backends, and wires playback, badges, screens, text focus, skin layers and particle hooks
 * together in the constructor. Callers reach these parts through the accessors and through
 * feature(), which maps a requested port type to its provider and otherwise falls back to badges,
 * then the game, then the release. One ReentrantLock, taken with tryLock, covers hook install,
 * hook restore and close, so an overlapping lifecycle change fails at once instead of waiting.
 * Work that touches game state runs on the client thread through onClient, which blocks the caller
 * until that work finishes.
 */
package neutron.adapter.mc262.game;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import neutron.adapter.common.badges.ProviderBadges;
import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.cosmetics.WearableRuntime;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.input.TextFocus;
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
import neutron.spi.port.FoilColorAccess;
import neutron.spi.port.FoilTintAccess;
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

public final class Mc262Session implements VersionAdapter {
  private final Mc262Game game;
  private final ModernPlayback playback;
  private final ProviderBadges badges;
  private final ModernInput input;
  private final ModernScreenFactory screens;
  private final ScreenEvents screenEvents;
  private final InputBackend controls;
  private final ReleaseBackends release;
  private final RenderBackend render;
  /**
   * Guards closing and closed; it is only ever taken through enterLifecycle, so a competing thread
   * gets an exception rather than a wait.
   */
  private final ReentrantLock lifecycle = new ReentrantLock();
  private final HookInstaller hooks;
  private final ParticleHooks particles;
  private final SkinLayerSession skins;
  /**
   * Set before hooks are restored, so an install that starts after close has begun is rejected.
   */
  private boolean closing;
  /**
   * Set only after every close step succeeds; if a step throws, closing stays true and closed
   * stays false.
   */
  private boolean closed;

  public Mc262Session(
      Host host, NameResolver names, Mc262Game game, ModernInput input, ReleaseBackends release)
      throws ReflectiveOperationException {
    this.game = game;
    this.playback = new ModernPlayback(host, game.minecraft(), game.clientThread(), names);
    ProviderBadges created = null;
    try {
      // Only these release ids get an entity-iteration resolver, built with the game's class loader
      // so it can see the game classes.
      if (Set.of("26.2", "26.3", "26.4").contains(host.releaseId()))
        playback.entityIterationResolver(
            new ReplayEntityOperation(names, game.minecraft().getClass().getClassLoader()));
      release.bindPlayback(playback);
      this.badges = created =
          new ProviderBadges(host, names, game.minecraft(), game.clientThread());
      release.bindBadges(badges);
      this.input = input;
      this.release = release;
      // Fails construction at once if the release supplies no renderer, because the wrapper below
      // forwards every call to it.
      var drawing = java.util.Objects.requireNonNull(release.render());
      this.render =
          new RenderBackend() {
            public neutron.spi.Canvas begin(neutron.spi.Frame frame) {
              return drawing.begin(frame);
            }

            public void end(neutron.spi.Canvas canvas) {
              drawing.end(canvas);
            }

            public void textFamily(String family) {
              drawing.textFamily(family);
            }

            // Drops the game's cached pack assets before the renderer's own resources.
            public void invalidateResources() {
              game.invalidatePackAssets();
              drawing.invalidateResources();
            }

            public void close() {
              drawing.close();
            }
          };
      // On release 26.2 no TextFocus is built, and ScreenEvents receives null in its place.
      TextFocus focus =
          "26.2".equals(host.releaseId())
              ? null
              : new TextFocus(new MemberBindings(host, names), game.minecraft(), this);
      this.screenEvents =
          new ScreenEvents(game, input::keyboardBinding, input::mouseBinding, release, focus);
      this.screens = new ModernScreenFactory(host.releaseId(), names, game.minecraft(), screenEvents);
      // ScreenEvents is bound here, after the factory exists, because the factory itself needs
      // screenEvents; the supplier reads the GUI's current screen on each call.
      screenEvents.bindScreens(
          () -> game.call(Member.SCREEN, game.call(Member.GUI, game.minecraft())),
          screens::isCurrent);
      HookInstaller nativeHooks = java.util.Objects.requireNonNull(release.hooks());
      // The skin layers are built on the release's native hooks, and the particle hooks share that
      // same skin session.
      this.skins =
          new SkinLayerSession(nativeHooks, host, names, game.minecraft(), Mc262Session.class);
      this.particles = new ParticleHooks(host, names, this.skins);
      // The tab ping font draws through the wrapped render backend and the release's frame scope.
      particles.tabPingFont(render, release::withFrame);
      this.hooks =
          new HookInstaller() {
            public void install(SessionEvents events) throws Exception {
              enterLifecycle();
              try {
                // Checked under the lock, so an install cannot run alongside a close.
                if (closing) throw new IllegalStateException("Session closing");
                onClient(
                    game.clientThread(),
                    () -> {
                      // Particle hooks receive the game's ping-wrapped events, while screen events
                      // receive the raw events.
                      particles.install(game.pingEvents(events));
                      screenEvents.attach(events);
                      return null;
                    });
              } finally {
                lifecycle.unlock();
              }
            }

            public boolean active(String id) {
              // A hook counts as active if either screen events or the native hooks provide it.
              return screenEvents.provides(id) || nativeHooks.active(id);
            }

            public String unavailableReason(String id) {
              // A null result means the hook is active; otherwise the native installer explains why
              // it is not.
              return active(id) ? null : nativeHooks.unavailableReason(id);
            }

            public void restore() throws Exception {
              enterLifecycle();
              try {
                onClient(
                    game.clientThread(),
                    () -> {
                      // Undoes install in reverse order, then clears any input state that screen
                      // events still hold.
                      screenEvents.detach();
                      particles.restore();
                      screenEvents.resetInput();
                      return null;
                    });
              } finally {
                lifecycle.unlock();
              }
            }
          };
      this.controls =
          new InputBackend() {
            // enableControls is attempted at most once per session; after that first attempt,
            // whether it worked or failed, later registrations go straight to input.register.
            private boolean attempted;

            public boolean down(int binding) {
              return input.down(binding);
            }

            public String displayName(int binding) {
              return input.displayName(binding);
            }

            public AutoCloseable register(
                String label,
                int binding,
                java.util.function.IntSupplier configured,
                java.util.function.IntConsumer changed,
                Runnable pressed)
                throws Exception {
              if (!attempted) {
                attempted = true;
                try {
                  input.enableControls(host, names, game.controlsInvalidator());
                } catch (Exception | LinkageError failure) {
                  host.log("26.2\u201326.4 vanilla Controls unavailable", failure);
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

  public GameAccess game() {
    return game;
  }

  public ClientThread clientThread() {
    return game.clientThread();
  }

  public InputBackend input() {
    return controls;
  }

  public ScreenFactory screens() {
    return screens;
  }

  public RenderBackend render() {
    return render;
  }

  public HookInstaller hooks() {
    return hooks;
  }

  public <T> Optional<T> feature(Class<T> type) {
    // The match is on exact class identity, so asking for a subtype of a listed port falls through
    // to the fallback chain. Diagnostics are always present, while each particle-backed port may
    // be empty.
    if (type == FeatureDiagnostics.class) return Optional.of(type.cast(particles));
    if (type == SkinLayers.class) return skins.port().map(type::cast);
    if (type == ParticleAdmission.class) return particles.port().map(type::cast);
    if (type == ParticleChangerAccess.class) return particles.changer().map(type::cast);
    if (type == AtlasAnimationAccess.class) return particles.animations().map(type::cast);
    if (type == G2mHitColor.class) return particles.hitColor().map(type::cast);
    if (type == ItemAnimationAccess.class) return particles.itemAnimations().map(type::cast);
    if (type == FoilColorAccess.class) return particles.foilColor().map(type::cast);
    if (type == FoilTintAccess.class) return particles.foilTint().map(type::cast);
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
    // The one playback object serves both frame capture and replay playback.
    if (type == GameFrameCapture.class) return Optional.of(type.cast(playback));
    if (type == ReplayPlayback.class) return Optional.of(type.cast(playback));
    // The first non-empty provider wins, in the order badges, game, release. For example, a type
    // that badges lacks but the game has is taken from the game, and the release is never asked.
    return badges
        .feature(type)
        .or(() -> game.feature(type))
        .or(() -> release.feature(type))
        .map(
            value -> {
              // Each WearableRuntime handed out is bound to this session's badges, even when it
              // came from the game or the release.
              if (value instanceof WearableRuntime wardrobe) wardrobe.bindBadges(badges);
              return value;
            });
  }

  private void enterLifecycle() {
    // ReentrantLock lets the thread that holds it enter again, so close can call hooks.restore,
    // which takes the same lock; every entry is matched by an unlock in a finally block.
    if (!lifecycle.tryLock())
      throw new IllegalStateException("Session lifecycle change in progress");
  }

  @Override
  public java.util.concurrent.CompletableFuture<?> prepareClose() throws Exception {
    // Starts the badge shutdown and returns its future; close later completes it through
    // badges.finishClose.
    return badges.close();
  }

  @Override
  public void close() throws Exception {
    enterLifecycle();
    try {
      // Makes a repeated close a no-op once a close has finished.
      if (closed) return;
      closing = true;
      // The ping is closed and the hooks restored before any client-side teardown, so no hook runs
      // against resources that are already released.
      game.closePing();
      hooks.restore();
      // All teardown runs in one client-thread task, in this order. The release backends close
      // last because earlier steps may still use them, and pack assets are invalidated just before
      // that.
      onClient(
          clientThread(),
          () -> {
            game.closePlayerContext();
            playback.close();
            badges.finishClose();
            screens.close();
            input.close();
            game.restoreGamma();
            game.invalidatePackAssets();
            release.close();
            return null;
          });
      closed = true;
    } finally {
      lifecycle.unlock();
    }
  }

  // Runs the work on the client thread and waits for it, ignoring interrupts until done and
  // restoring the interrupt flag afterwards.
  public static <T> T onClient(ClientThread scheduler, java.util.concurrent.Callable<T> work)
      throws Exception {
    // Runs the work inline when already on the client thread; waiting on a submitted task from
    // that same thread could never finish.
    if (scheduler.isCurrent()) return work.call();
    // The FutureTask captures the work's value or its failure, whatever the scheduler's own future
    // reports.
    var result = new java.util.concurrent.FutureTask<>(work);
    var scheduled = scheduler.submit(result);
    boolean interrupted = false;
    try {
      while (true) {
        try {
          // Waits for the scheduler's future first, then reads the value or failure captured in
          // the task.
          scheduled.get();
          return result.get();
        } catch (InterruptedException e) {
          // The interrupt is recorded and the loop waits again, so the caller never returns before
          // the work is done.
          interrupted = true;
        } catch (java.util.concurrent.ExecutionException e) {
          // Unwraps the cause so callers see the original Exception or Error. Any other Throwable
          // is wrapped in an IllegalStateException.
          if (e.getCause() instanceof Exception failure) throw failure;
          if (e.getCause() instanceof Error failure) throw failure;
          throw new IllegalStateException(e.getCause());
        }
      }
    } finally {
      // Restores the interrupt flag once, after the wait has ended, however the method exits.
      if (interrupted) Thread.currentThread().interrupt();
    }
  }
}

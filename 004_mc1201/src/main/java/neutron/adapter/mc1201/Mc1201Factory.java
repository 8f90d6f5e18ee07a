/*
 * Builds the version adapter for one game release. open checks the release, picks a name resolver
 * from the loader and namespace, confirms the resolver's namespace, then creates the game and
 * input wrappers and asks a pluggable BackendFactory for per-release services. A Session is then
 * built on the client thread; it chains the hook installers, render backend, screens and replay
 * pieces, and routes feature lookups to them. SessionHooks guards hook install and restore with a
 * lock that Session.close also holds. If Session construction fails, the backends are closed and
 * the original failure is rethrown.
 */
package neutron.adapter.mc1201;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.badges.ProviderBadges;
import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.cosmetics.WearableRuntime;
import neutron.adapter.common.draw.ModernGameText;
import neutron.adapter.common.draw.ModernRenderBackend;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.ModernHookInstaller;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.loader.fabric.FabricHooks;
import neutron.adapter.common.loader.fabric.FabricNames;
import neutron.adapter.common.loader.forge1201.ForgeSrgResolver;
import neutron.adapter.common.replay.play.ModernPlayback;
import neutron.adapter.common.replay.record.PacketTap;
import neutron.adapter.common.screen.ModernScreenFactory;
import neutron.adapter.common.screen.ScreenCallbacks;
import neutron.adapter.common.skins.SkinLayerSession;
import neutron.adapter.common.visual.ParticleHooks;
import neutron.adapter.common.world.ModernCuiFeed;
import neutron.adapter.mc1201.game.Mc1201Game;
import neutron.adapter.mc1201.game.Mc1201Input;
import neutron.core.portable.features.worldedit.CuiFeed;
import neutron.core.render.TextureStore;
import neutron.core.render.UiSubmission;
import neutron.core.replay.rewind.RewindAccess;
import neutron.spi.AdapterFactory;
import neutron.spi.ClientThread;
import neutron.spi.FeatureDiagnostics;
import neutron.spi.Frame;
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
import neutron.spi.port.GammaAccess;
import neutron.spi.port.ItemAnimationAccess;
import neutron.spi.port.MobSizeAccess;
import neutron.spi.port.OwnedGammaAccess;
import neutron.spi.port.ParticleAdmission;
import neutron.spi.port.ParticleChangerAccess;
import neutron.spi.port.PlayerWearables;
import neutron.spi.port.PotionFoilAccess;
import neutron.spi.port.RenderDetailsAccess;
import neutron.spi.port.ReplayCaptureSelection;
import neutron.spi.port.ReplayPacketTap;
import neutron.spi.port.ReplayPlayback;
import neutron.spi.port.ScopedGammaAccess;
import neutron.spi.port.SkinLayers;
import neutron.spi.port.SkyTimeAccess;
import neutron.spi.port.TabStyleAccess;
import neutron.spi.port.TerrainQuadAccess;
import neutron.spi.port.TrackedInventory;
import neutron.spi.port.UseDelayAccess;
import neutron.spi.port.WeatherStyleAccess;
import neutron.spi.port.WorldColorAccess;

/** MC 1.20.1 SPI entry point. It assembles per-release services only. */
public final class Mc1201Factory implements AdapterFactory {
  /**
   * Produces the Backends for one open call; anything it throws propagates out of open before a
   * Session exists.
   */
  @FunctionalInterface
  public interface BackendFactory {
    /**
     * Called once per open, after the game and input wrappers exist, with input.events() as the
     * ModernInput; a null result is rejected by open.
     */
    Backends open(Host host, NameResolver names, Mc1201Game game, ModernInput input)
        throws Exception;
  }

  /**
   * Closed by open when Session construction fails, otherwise by Session.close once hooks are
   * restored and the client-side parts are closed.
   */
  public interface Backends extends AutoCloseable {
    /**
     * The supplier reads the session's installed events on every call, so it yields null before
     * install and after restore.
     */
    ScreenCallbacks screenCallbacks(Supplier<SessionEvents> events);
    void withFrame(Object key, float s, Consumer<Frame> action);
    TextureStore textures();
    default void bindDrawing(RenderBackend render) {}
    default void bindBadges(ProviderBadges badges) {}
    /**
     * Returning null makes the session skip wearable badge binding and leaves PlayerWearables
     * lookups to the later fallbacks.
     */
    default WearableRuntime wearables() { return null; }
    UiSubmission drawing(Frame frame);
    List<HookSpec> hookSpecs();
    default <T> Optional<T> feature(Class<T> type) { return Optional.empty(); }
    /**
     * Last fallback in Session.feature; by default it ignores the hooks and defers to the
     * one-argument form, which is empty.
     */
    default <T> Optional<T> feature(Class<T> type, HookInstaller hooks) {
      return feature(type);
    }
  }

  private final BackendFactory backends;

  /**
   * The ServiceLoader search runs on every open, not at construction, and uses the first
   * BackendFactory found through this class's loader; finding none fails open with
   * IllegalStateException.
   */
  public Mc1201Factory() {
    this((host, names, game, input) -> ServiceLoader
        .load(BackendFactory.class, Mc1201Factory.class.getClassLoader()).findFirst()
        .orElseThrow(() -> new IllegalStateException("Missing 1.20.1 backend assembly"))
        .open(host, names, game, input));
  }

  public Mc1201Factory(BackendFactory backends) {
    // A null factory is rejected here rather than at open.
    this.backends = Objects.requireNonNull(backends);
  }

  @Override public int spiVersion() { return 1; }

  @Override
  public VersionAdapter open(Host host, NameResolver supplied) throws Exception {
    // Only the exact release string passes; any other release fails before a resolver is chosen.
    if (!"1.20.1".equals(host.releaseId()))
      throw new IllegalArgumentException("Unexpected release " + host.releaseId());
    // Fabric and Quilt always open their own FabricNames and ignore the supplied resolver; Forge
    // and NeoForge use it unless the namespace is "srg"; every other loader uses it.
    NameResolver names = switch (host.loader()) {
      case "fabric", "quilt" -> FabricNames.open(host.releaseId(),
          host.clientClass(), getClass().getClassLoader());
      // Forge in the SRG namespace uses its own resolver instead of the supplied one.
      case "forge", "neoforge" -> "srg".equals(host.namespace())
          ? ForgeSrgResolver.load(Mc1201Factory.class.getClassLoader()) : supplied;
      default -> supplied;
    };
    // A resolver that reports a namespace other than the host's is rejected before any game object
    // is created.
    if (!host.namespace().equals(names.namespace()))
      throw new IllegalArgumentException("Incompatible game identity " + host.releaseId()
          + "/" + names.namespace());
    Mc1201Game game = new Mc1201Game(host, names);
    Mc1201Input input = new Mc1201Input(host, names, game);
    // A null Backends fails here, before the try, so there is nothing to close yet.
    Backends services = Objects.requireNonNull(backends.open(host, names, game, input.events()));
    try {
      // onClient runs the constructor on the client thread and returns the built Session.
      return game.onClient(() -> new Session(host, names, game, input, services));
    } catch (Exception | Error failure) {
      try { services.close(); } catch (Exception cleanup) { failure.addSuppressed(cleanup); }
      throw failure;
    }
  }

  private static final class SessionHooks implements HookInstaller {
    private final Mc1201Game game;
    private final HookInstaller installer;
    /**
     * Shared with Session.close; every lifecycle change takes it with tryLock, so contenders fail
     * instead of blocking.
     */
    private final ReentrantLock lifecycle = new ReentrantLock();
    /**
     * Volatile because the screen-callbacks supplier reads it without taking the lock.
     */
    private volatile SessionEvents events;
    /**
     * Written only while the lock is held; once true, install always refuses and nothing resets
     * it.
     */
    private boolean closing;
    SessionHooks(Mc1201Game game, HookInstaller installer) {
      this.game = game; this.installer = installer;
    }
    @Override public boolean active(String event) {
      // && binds tighter than ||, so "screen" counts as active whenever events are installed, and
      // any event also counts if the wrapped installer reports it active.
      return events != null && "screen".equals(event) || installer.active(event);
    }
    @Override public String unavailableReason(String event) {
      return active(event) ? null : installer.unavailableReason(event);
    }
    // Fails fast instead of waiting when another lifecycle change holds the lock.
    private void enterLifecycle() {
      // The lock is reentrant, so a thread that already holds it, as close does when it calls
      // restore, succeeds and raises the hold count; the matching unlock lowers it again.
      if (!lifecycle.tryLock())
        throw new IllegalStateException("Hook lifecycle change in progress");
    }
    @Override public void install(SessionEvents next) throws Exception {
      enterLifecycle();
      try {
        if (closing) throw new IllegalStateException("Session closing");
        game.onClient(() -> {
          // Publish the events only once the installer has accepted them.
          installer.install(game.pingEvents(next));
          // Stores next itself, not the pinged wrapper; if install throws, the previous events
          // stay published.
          events = next;
          return null;
        });
      } finally { lifecycle.unlock(); }
    }
    @Override public void restore() throws Exception {
      enterLifecycle();
      try {
        game.onClient(() -> {
          // Cleared before the installer restore so "screen" reads inactive even if that restore
          // throws.
          events = null;
          installer.restore();
          return null;
        });
      } finally { lifecycle.unlock(); }
    }
  }

  private static final class Session implements VersionAdapter {
    private final Mc1201Game game;
    private final Backends backends;
    private final ModernPlayback playback;
    private final ProviderBadges badges;
    private final WearableRuntime wearables;
    private final ModernCuiFeed cui;
    private final PacketTap replay;
    private final Mc1201Input input;
    private final ModernScreenFactory screens;
    private final SessionHooks hooks;
    private final ParticleHooks particles;
    private final SkinLayerSession skins;
    private final RenderBackend render;
    /**
     * Kept apart from closed so that a close which fails at the gamma step can be retried without
     * restoring hooks or closing the backends twice.
     */
    private boolean backendsClosed;
    private boolean closed;

    private Session(Host host, NameResolver names, Mc1201Game game, Mc1201Input input,
        Backends backends) throws Exception {
      this.game = game;
      this.input = input;
      this.backends = backends;
      // Created before the hook specs because the replay-entity-tick callback calls into playback.
      playback = new ModernPlayback(host, game.minecraft(), game, names);
      ProviderBadges created = null;
      try {
        badges = created = new ProviderBadges(host, names, game.minecraft(), game);
        backends.bindBadges(badges);
        // Copied so that the specs added here and by the bind calls below never alter the backend's
        // list.
        ArrayList<HookSpec> specs = new ArrayList<>(backends.hookSpecs());
        // Lets replay playback skip ticking of held entities during level entity iteration.
        specs.add(new HookSpec("replay-entity-tick",
            "net/minecraft/client/multiplayer/ClientLevel#tickEntities()V",
            HookSpec.Site.REPLAY_ENTITY_ITERATION, 1, java.util.List.of(-1), false,
            (hooks, args) -> args[0] = playback != null && playback.skipHeldEntityTick(args[0])));
        // The bind calls may add specs to the list and may return null, which the feature lookups
        // check; both run before the native installer receives the specs.
        cui = ModernCuiFeed.bind(host, names, game.minecraft(), game::level, specs);
        replay = PacketTap.bind(host, names, game.minecraft(), specs);
        wearables = backends.wearables();
        if (wearables != null) wearables.bindBadges(badges);
        HookInstaller nativeHooks;
        // Quilt also yields FabricNames and so gets FabricHooks; Forge and NeoForge get
        // ForgeHudHooks whichever resolver was chosen.
        if (names instanceof FabricNames) {
          nativeHooks = new FabricHooks(host, names, game, specs);
        } else if ("forge".equals(host.loader()) || "neoforge".equals(host.loader())) {
          nativeHooks = new ForgeHudHooks(host, names, specs);
        } else {
          nativeHooks = new ModernHookInstaller(host, names, specs);
        }
        // Installers wrap one another: skins over the native hooks, particles over skins, and the
        // session hooks over particles.
        skins = new SkinLayerSession(
            nativeHooks, host, names, game.minecraft(), Mc1201Factory.class);
        particles = new ParticleHooks(host, names, skins);
        hooks = new SessionHooks(game, particles);
        // Text binding is supplied lazily, so ModernGameText.bind runs only when the render backend
        // asks for it.
        ModernRenderBackend drawing = new ModernRenderBackend(
            game.assets(), backends.textures(), backends::drawing,
            () -> ModernGameText.bind(new MemberBindings(host, names), game.minecraft(),
                host.releaseId()));
        drawing.bindWearables(wearables);
        render = drawing;
        backends.bindDrawing(drawing);
        particles.tabPingFont(render, backends::withFrame);
        // Screens see the session's events through the supplier, so installing or restoring hooks
        // changes them with no rebinding.
        screens = game.createScreens(names,
            backends.screenCallbacks(() -> hooks.events));
        if (nativeHooks instanceof FabricHooks fabric)
          screens.bindFabricDraw(fabric::ownedScreenEvents, () -> fabric.active("screen"));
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
    @Override public ClientThread clientThread() { return game; }
    @Override public InputBackend input() { return input; }
    @Override public ScreenFactory screens() { return screens; }
    @Override public RenderBackend render() { return render; }
    @Override public HookInstaller hooks() { return hooks; }
    /**
     * The first matching type returns even when its Optional is empty, so for example SkinLayers
     * never reaches the game, badge or backend fallbacks; types gated by availability checks fall
     * through to those fallbacks when the check fails.
     */
    @Override public <T> Optional<T> feature(Class<T> type) {
      if (type == FeatureDiagnostics.class) return Optional.of(type.cast(particles));
      if (type == SkinLayers.class) return skins.port().map(type::cast);
      if (type == ParticleAdmission.class)
        return particles.port().map(type::cast);
      if (type == ParticleChangerAccess.class)
        return particles.changer().map(type::cast);
      if (type == AtlasAnimationAccess.class)
        return particles.animations().map(type::cast);
      if (type == G2mHitColor.class)
        return particles.hitColor().map(type::cast);
      if (type == ItemAnimationAccess.class)
        return particles.itemAnimations().map(type::cast);
      if (type == PotionFoilAccess.class)
        return particles.potionFoil().map(type::cast);
      if (type == MobSizeAccess.class)
        return particles.mobSize().map(type::cast);
      if (type == G2mGlint.class)
        return particles.glint().map(type::cast);
      if (type == DynamicLightAccess.class)
        return particles.dynamicLights().map(type::cast);
      if (type == TerrainQuadAccess.class)
        return particles.terrainQuads().map(type::cast);
      if (type == CtmAtlasAccess.class)
        return particles.connectedAtlas().map(type::cast);
      if (type == WorldColorAccess.class)
        return particles.worldColors().map(type::cast);
      if (type == RenderDetailsAccess.class)
        return particles.renderDetails().map(type::cast);
      if (type == FogControl.class)
        return particles.fog().map(type::cast);
      if (type == SkyTimeAccess.class)
        return particles.skyTime().map(type::cast);
      if (type == WeatherStyleAccess.class)
        return particles.weatherStyle().map(type::cast);
      if (type == TabStyleAccess.class)
        return particles.tab().map(type::cast);
      if (type == ReplayPlayback.class) return Optional.of(type.cast(playback));
      // ofNullable because rewind may return null, which gives an empty result rather than an
      // exception.
      if (type == RewindAccess.class && replay != null)
        return Optional.ofNullable(type.cast(replay.rewind(hooks)));
      if (type == CuiFeed.class && cui != null && cui.available(hooks))
        return Optional.of(type.cast(cui));
      if (type == ReplayCaptureSelection.class && replay != null && replay.available(hooks))
        return Optional.of(type.cast(replay));
      if (type == ReplayPacketTap.class && replay != null && replay.available(hooks))
        return Optional.of(type.cast(replay));
      if (type == PlayerWearables.class && wearables != null && wearables.available(hooks))
        return Optional.of(type.cast(wearables));
      if (type == TrackedInventory.class)
        return game.trackedInventory().map(type::cast);
      if (type == UseDelayAccess.class)
        return game.useDelay().map(type::cast);
      // All three gamma types resolve to the same game gamma object.
      if (type == GammaAccess.class || type == ScopedGammaAccess.class
          || type == OwnedGammaAccess.class)
        return game.gamma().map(type::cast);
      // Tried in order game, badges, backends; the first non-empty result wins.
      return game.feature(type)
          .or(() -> badges.feature(type))
          .or(() -> backends.feature(type, hooks));
    }

    @Override public CompletableFuture<?> prepareClose() throws Exception {
      // Begins closing the badges; close later calls finishClose on the client thread to complete
      // it.
      return badges.close();
    }

    /**
     * Holding the lifecycle lock makes a concurrent install or restore throw instead of racing
     * this close.
     */
    @Override public void close() throws Exception {
      hooks.enterLifecycle();
      try {
        // Set before the closed check, so even a repeated close leaves install refused.
        hooks.closing = true;
        if (closed) return;
        game.closePing();
        if (!backendsClosed) {
          // Hooks are restored before the client-side parts they call into are closed.
          hooks.restore();
          game.onClient(() -> {
            game.closePlayerContext();
            playback.close();
            badges.finishClose();
            screens.close();
            input.close();
            render.close();
            return null;
          });
          // Runs after the client-thread closes have returned, on the calling thread.
          backends.close();
          backendsClosed = true;
        }
        // Blocks until the gamma restore finishes; a failure here leaves closed false so a later
        // close retries only this step.
        game.submit(game::restoreGamma).get();
        closed = true;
      } finally { hooks.lifecycle.unlock(); }
    }
  }
}

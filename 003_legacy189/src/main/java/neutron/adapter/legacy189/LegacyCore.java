/*
 * Loads a client extension into a running game through Instrumentation and routes the game's hook
 * callbacks into it. start checks that the bootstrap Bridge class has the expected methods,
 * detects mappings and client flavor, and refuses to run while the mod loader is still loading. It
 * then builds game access, the bytecode transformer, config and runtime manifest, installs the
 * hooks, and only then makes a Session the Bridge.handler. Session answers every hook; almost all
 * of them forward to a RenderModules built lazily with the UI, or hand back the game's own value
 * when modules are missing or stopping is set. stop reverses this: disposal on the client thread,
 * hook restore, manifest retirement. The static session and Bridge.handler are shared state, and
 * start and stop are synchronized so they cannot interleave.
 */
package neutron.adapter.legacy189;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import neutron.boot.Boot;
import neutron.bridge.Bridge;
import neutron.core.Core;
import neutron.core.adapter.session.ProfileDestination;
import neutron.core.adapter.session.SessionPublication;
import neutron.core.game.GameAccessImpl;
import neutron.core.game.RenderAccess;
import neutron.core.hook.GameTransformer;
import neutron.core.mapping.ClientFlavor;
import neutron.core.mapping.Mappings;
import neutron.core.module.Module;
import neutron.core.module.RuntimeManifest;
import neutron.core.module.config.Config;
import neutron.core.module.config.ConfigPaths;
import neutron.core.module.config.DocumentFiles;
import neutron.core.module.hud.CpsModule;
import neutron.core.module.hud.MousePressCounts;
import neutron.core.module.mods.connections.ServerConnectionsModule;
import neutron.core.module.mods.vanillastyle.MenuStyleModule;
import neutron.core.module.render.RenderModules;
import neutron.core.module.visual.VisualFeatures;
import neutron.core.portable.accounts.GameAccounts;
import neutron.core.portable.cosmetics.LocalCosmeticStore;
import neutron.core.portable.ui.PixelRect;
import neutron.core.replay.export.FrameCapture;
import neutron.core.ui.NeutronUi;
import neutron.core.ui.render.MenuCanvas;
import neutron.core.ui.render.Renderer;
import neutron.core.ui.theme.MenuStyle;
import neutron.core.ui.theme.SplashButtons;
import neutron.core.ui.theme.ThemeScreens;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Static holder for the one active Session, so there is at most one loaded core per class loader;
 * the private constructor keeps it from being instantiated.
 */
final class LegacyCore {
    /**
     * Written only inside the synchronized start and stop, but read without a lock by isRunning,
     * hence volatile. It can stay set after a failed start whose rollback also failed, so stop can
     * retry the restore.
     */
    private static volatile Session session;

    private LegacyCore() {
    }

    /**
     * Overload with no explicit config path, which always ends in the default config location.
     */
    public static void start(Instrumentation inst, Class<?> mcClass,
                             Function<byte[], Class<?>> defineClass) throws Exception {
        start(inst, mcClass, defineClass, null);
    }

    /**
     * Overload with no publication bridge; a non-empty explicitConfigPath is then always honoured,
     * because the standalone-preferences check only applies when a bridge is given.
     */
    public static synchronized void start(Instrumentation inst, Class<?> mcClass,
                                          Function<byte[], Class<?>> defineClass,
                                          String explicitConfigPath) throws Exception {
        start(inst, mcClass, defineClass, explicitConfigPath, null);
    }

    /**
     * Full startup. Steps run in order: reject a second load, check the bridge, detect the
     * environment, build the collaborators, install hooks, publish the handler. Throws
     * Boot.GameNotReadyException when the mod loader is absent from the game's loader or still
     * loading, so the caller can retry later.
     */
    static synchronized void start(Instrumentation inst, Class<?> mcClass,
                                   Function<byte[], Class<?>> defineClass,
                                   String explicitConfigPath,
                                   SessionPublication publicationBridge) throws Exception {
        // This also rejects a start after a failed one whose rollback failed, because session then
        // stays non-null until stop clears it.
        if (session != null) {
            throw new IllegalStateException("Core is already loaded");
        }
        // Runs before any class is transformed, so a leftover incompatible Bridge fails early
        // instead of leaving half-installed hooks.
        verifyBridge();
        Mappings map = Mappings.detect(mcClass);
        // One snapshot of loaded classes is reused for flavor detection, the loader lookup, the
        // description and the hasOptiFine check.
        Class<?>[] existing = inst.getAllLoadedClasses();
        ClientFlavor flavor = ClientFlavor.detect(mcClass, existing);
        if (flavor == ClientFlavor.FORGE || flavor == ClientFlavor.FORGE_OPTIFINE) {
            Class<?> fml = null;
            // Only a class from the game's own class loader counts; a same-named class loaded
            // elsewhere is ignored.
            for (Class<?> candidate : existing) {
                if (candidate.getClassLoader() == mcClass.getClassLoader()
                        && candidate.getName().equals(
                        "net.minecraftforge.fml.client.FMLClientHandler")) {
                    fml = candidate;
                    break;
                }
            }
            // Reflectively calls instance().isLoading(). A missing handler class is treated the
            // same as "still loading", so both cases throw the not-ready exception.
            if (fml == null || (Boolean) fml.getMethod("isLoading")
                    .invoke(fml.getMethod("instance").invoke(null))) {
                throw new Boot.GameNotReadyException(
                        "Forge Mod Loader is still loading the client");
            }
        }
        log("detected flavor=" + ClientFlavor.describe(mcClass, existing)
                + ", mappings=" + map
                + ", tick=" + Mappings.Member.RUN_TICK.in(map));

        // GameAccessImpl gets the defineClass function, which it can use to define generated
        // classes next to the game.
        GameAccessImpl game = new GameAccessImpl(mcClass, map, defineClass);
        Class<?> hud = game.hudRenderer();
        // The final flag is the negated hasOptiFine result for the same class snapshot; how it
        // changes hooking lies in GameTransformer.
        GameTransformer hooks = new GameTransformer(mcClass, hud, map, LegacyCore::log,
                !ClientFlavor.hasOptiFine(mcClass, existing));
        // The explicit path is used only when it is non-empty and there is no bridge or the bridge
        // does not want standalone preferences. For example, "/p/profile" with a null bridge gives
        // Config(ProfileDestination.select("/p/profile")), while the same path with
        // standalonePreferences true falls back to ConfigPaths.prepareDefault(null).
        Config config = explicitConfigPath != null && !explicitConfigPath.isEmpty()
                && (publicationBridge == null || !publicationBridge.standalonePreferences)
                ? new Config(ProfileDestination.select(Paths.get(explicitConfigPath)))
                : new Config(ConfigPaths.prepareDefault(null));
        // Same condition as above, but the manifest is keyed on the raw explicit path rather than
        // on whatever file ProfileDestination selected; otherwise it follows config.file().
        RuntimeManifest runtimeManifest = RuntimeManifest.forConfig(
                explicitConfigPath != null && !explicitConfigPath.isEmpty()
                        && (publicationBridge == null || !publicationBridge.standalonePreferences)
                        ? Paths.get(explicitConfigPath) : config.file(),
                ClientFlavor.detect(mcClass, existing));
        // The Session is built before accounts so that the account object can be attached to it
        // afterwards.
        Session created = new Session(inst, game, hooks, config, runtimeManifest);
        // The bridge is passed even when it is null.
        runtimeManifest.publication(publicationBridge);
        if (publicationBridge != null) {
            // hello is sent before any account data is requested from the bridge.
            publicationBridge.hello();
            try {
                // Accounts are optional. Any Exception or LinkageError, such as classes missing in
                // this runtime, leaves created.accounts null. Later code treats null as "no
                // accounts": the title CHIP action and the menu-key polling in onTick are skipped.
                created.accounts = new GameAccounts(
                        publicationBridge.accountDirectory(),
                        publicationBridge.accountBundle(),
                        new LegacyAccountGame(game),
                        game::schedule);
            } catch (Exception | LinkageError accountFailure) {
                log("Accounts unavailable for this runtime");
            }
        }
        // Published before install so that, if install and rollback both fail, session stays set
        // and a later stop can try the restore again.
        session = created;
        try {
            // Installing transforms live game classes; Bridge.handler is still unset here, so this
            // session object is not yet the handler.
            hooks.install(inst);
        } catch (Throwable installFailure) {
            // Accounts were opened above and must be closed on any failure path, even when the
            // rollback below also fails.
            if (created.accounts != null) {
                created.accounts.close();
            }
            try {
                // Session is cleared only if restoring the original classes worked; a failed
                // restore keeps it so stop can retry.
                hooks.restore(inst);
                session = null;
            } catch (Throwable rollbackFailure) {
                // The install failure stays the primary error, with the rollback failure attached
                // as suppressed.
                installFailure.addSuppressed(rollbackFailure);
            }
            throw installFailure;
        }
        // Assigned last, so hooks reach this session only after installation fully succeeded;
        // isRunning relies on this identity.
        Bridge.handler = created;
        log("injected, hud=" + hud.getName());
    }

    /**
     * Idempotent: returns quietly when nothing is loaded. If disposeOnClientThread throws, session
     * and Bridge.handler stay set, so calling stop again resumes from the same point.
     */
    public static synchronized void stop() throws Exception {
        final Session current = session;
        if (current == null) {
            return;
        }
        // After a start that failed with a broken rollback, Bridge.handler never became this
        // session, so client-thread disposal is skipped and only the restore is retried.
        if (Bridge.handler == current) {
            // Blocks up to ten seconds for the client thread and may throw, which aborts stop
            // before hooks are restored.
            current.disposeOnClientThread();
            Bridge.handler = null;
        }
        // Hooks are restored only after the handler is cleared.
        current.hooks.restore(current.instrumentation);
        try {
            // A manifest error is only logged, so stop still clears the session.
            current.manifest.finish();
        } catch (IOException manifestFailure) {
            log("could not retire runtime module manifest: " + manifestFailure);
        }
        session = null;
        log("stopped");
    }

    /**
     * True only when a session exists, it is the active bridge handler, and neither panic nor
     * disposal has set stopping.
     */
    public static boolean isRunning() {
        Session current = session;
        return current != null && Bridge.handler == current && !current.stopping;
    }

    /**
     * Bridge.Handler for one loaded core; each hook either forwards to the module layer or hands
     * back the game's value. renderModules and stopping are volatile because hooks run on game
     * threads. Several methods copy renderModules into a local so the null check and the call use
     * the same instance even if disposal clears the field in between.
     */
    static final class Session implements Bridge.Handler {
        private final Instrumentation instrumentation;
        private final GameAccessImpl game;
        private final GameTransformer hooks;
        private final Config config;

        /**
         * Typical forwarding pattern: the volatile field is read once into a local, checked with
         * stopping, then called.
         */
        public void handDebug(int stage, Object renderer, float partialTicks, int pass) {
            RenderModules current = renderModules;
            if (!stopping && current != null) {
                current.handDebug(stage, renderer, partialTicks, pass);
            }
        }

        /**
         * Same single-read pattern; with no modules the game's own FOV handling is left as it is.
         */
        public void handDebugFov(float degrees) {
            RenderModules current = renderModules;
            if (!stopping && current != null) {
                current.handDebugFov(degrees);
            }
        }

        /**
         * Owned by the session: handed to every RenderModules and to the click GUI, and emptied
         * during disposal.
         */
        private final LocalCosmeticStore localCosmetics = new LocalCosmeticStore();
        private final RuntimeManifest manifest;
        /**
         * Key codes queued by onKeyboardEvent, drained into the UI by onTick, and always cleared
         * at the end of each tick.
         */
        private final ArrayDeque<Integer> pendingKeys = new ArrayDeque<>();
        /**
         * Set by disposeOnClientThread or panic and never reset; once true, hooks return the
         * game's own values.
         */
        private volatile boolean stopping;
        /**
         * The scheduled teardown. It is kept after a timeout so a retry waits on the same task
         * instead of scheduling a second teardown, and cleared after a failed run so a retry
         * schedules a new one.
         */
        private Future<?> cleanup;
        /**
         * The limit covers the whole session: after two failed UI builds, ensureUi gives up for
         * good.
         */
        private static final int MAX_UI_ATTEMPTS = 2;
        /**
         * Counts every attempt, including the one that succeeds.
         */
        private int uiAttempts;
        private NeutronUi ui;
        private CpsModule cps;
        /**
         * Only created when a CPS module exists but the MOUSE_EVENT hook is unavailable; it is
         * then fed from the mouseWheel hook.
         */
        private MousePressCounts fallbackPresses;
        /**
         * Set only by publishUi, together with ui, and cleared only during disposal, so whenever
         * it is non-null ui is non-null too.
         */
        private volatile RenderModules renderModules;
        /**
         * The most recently built RenderModules, kept even when the UI build that created it
         * failed, so it is still ticked and its cosmetics released.
         */
        private RenderModules wardrobeModules;
        /**
         * Makes onHookError report only the first hook failure of the session.
         */
        private boolean loggedHookError;
        private GameAccounts accounts;
        /**
         * Menu-key state from the previous tick, used in onTick to act only on the press edge.
         */
        private boolean titleKeyDown;
        /**
         * Assigned together with connections in ensureUi; multiplayerSettingsClick relies on
         * connections being set whenever this is non-null.
         */
        private RenderAccess.MultiplayerButton multiplayerButton;
        private ServerConnectionsModule connections;
        /**
         * Remembers which screen was last themed, so themeClick only hit-tests clicks on that same
         * screen.
         */
        private Object titleScreen;
        /**
         * Layout from the last themed title draw, in scaled GUI coordinates.
         */
        private ThemeScreens.Layout titleLayout;
        /**
         * Bound lazily by bindTitle; titleUnavailable latches a reflective failure so binding is
         * tried only once.
         */
        private RenderAccess.TitleMenu title;
        private boolean titleUnavailable;

        /**
         * Builds the session without touching the game. A failure to set up the cape directory is
         * logged and not fatal.
         */
        Session(Instrumentation instrumentation, GameAccessImpl game,
                GameTransformer hooks, Config config, RuntimeManifest manifest) {
            this.instrumentation = instrumentation;
            this.game = game;
            this.hooks = hooks;
            this.config = config;
            try {
                localCosmetics.configureCapes(
                        config.file().toAbsolutePath().getParent());
            } catch (Exception capeFailure) {
                LegacyCore.log("Local cape directory unavailable: " + capeFailure);
            }
            this.manifest = manifest;
        }

        /**
         * Returns null before the UI exists or while stopping, which makes the visual hooks below
         * hand back their original values.
         */
        private VisualFeatures visualFeatures() {
            RenderModules current = renderModules;
            return current != null && !stopping ? current.visualFeatures() : null;
        }

        /**
         * Falls back to the game's original light value when visual features are inactive.
         */
        public int visualLight(int original, Object position) {
            VisualFeatures visual = visualFeatures();
            return visual != null ? visual.light(position, original) : original;
        }

        /**
         * With no features the original face list is returned unchanged.
         */
        public List<?> visualFaces(List<?> original, Object state, Object access,
                                   Object position, Object random) {
            VisualFeatures visual = visualFeatures();
            return visual != null
                    ? visual.faces(state, access, position, random, original)
                    : original;
        }

        /**
         * Note the argument order passed on is toast, then state; when inactive the incoming state
         * object is returned.
         */
        public Object visualColor(Object state, Object toast, boolean background) {
            VisualFeatures visual = visualFeatures();
            return visual != null ? visual.color(toast, state, background) : state;
        }

        public void visualAtlas(Object texture, Object stitcher) {
            VisualFeatures visual = visualFeatures();
            if (visual != null) {
                visual.atlas(texture, stitcher);
            }
        }

        /**
         * Defaults to true, letting the sprite animate, when modules are missing or stopping; only
         * an active module can veto animation.
         */
        public boolean visualAnimate(Object sprite) {
            RenderModules current = renderModules;
            return current == null || stopping || current.animate(sprite);
        }

        /**
         * Same default as visualAnimate: particles are admitted unless an active module rejects
         * them.
         */
        public boolean visualAdmit(Object particle) {
            RenderModules current = renderModules;
            return current == null || stopping || current.admitParticle(particle);
        }

        /**
         * No stopping check, so graphics options changed by modules are still restored before a
         * save that happens during disposal.
         */
        public void visualBeforeSave() {
            RenderModules current = renderModules;
            if (current != null) {
                current.restoreGraphicsOptionsForSave();
            }
        }

        /**
         * Builds the UI on first use, from the tick, HUD, controls or click-GUI paths. Each
         * attempt creates fresh RenderModules after releasing the previous attempt's cosmetics.
         * RuntimeException, LinkageError and OutOfMemoryError are caught; other errors propagate.
         * Example: a first failure sets uiAttempts to 1 and returns false silently. A second
         * failure sets it to 2, logs and prints the trace. Every later call returns false without
         * retrying.
         */
        private boolean ensureUi() {
            if (ui != null) {
                return true;
            }
            if (uiAttempts >= MAX_UI_ATTEMPTS) {
                return false;
            }
            // Counted before trying, so an attempt that throws still uses up one of the two tries.
            uiAttempts++;
            try {
                // A previous failed attempt may have loaded cosmetics; they are released before
                // new modules take over.
                if (wardrobeModules != null) {
                    wardrobeModules.releaseCosmetics();
                }
                final RenderModules modules = new RenderModules(
                        game, hooks, message -> log(message));
                // Recorded before the UI is built, so if NeutronUi throws these modules are still
                // ticked by onTick and released on the next attempt or at disposal.
                wardrobeModules = modules;
                modules.localCosmetics(localCosmetics);
                // The registry callback registers the modules, publishes the runtime manifest and
                // keeps it in step with module availability. Manifest errors are logged so they
                // never fail the UI build.
                NeutronUi candidate = new NeutronUi(game, config, registry -> {
                    modules.register(registry);
                    try {
                        manifest.publish(registry);
                        registry.setAvailabilityListener(() -> {
                            try {
                                manifest.refreshAvailability(registry);
                            } catch (IOException error) {
                                log("could not update runtime module availability: " + error);
                            }
                        });
                    } catch (Exception error) {
                        log("could not publish runtime module manifest: " + error);
                    }
                });
                // accounts may be null here when account setup failed or no bridge was given.
                candidate.getClickGui().accounts(accounts);
                candidate.getClickGui().localCosmetics(localCosmetics);
                // The tab font comes from the UI, so it can only be wired after the candidate
                // exists.
                modules.neutronTabFont(candidate::tabPingFont);
                // After this call ui is non-null, so if a later step throws, the catch below
                // returns false but every later call returns true.
                publishUi(candidate, modules);
                // The menu scale now applies: the open screen is laid out again at it.
                game.layOutScreen(guiScaleMenuDimensions(game.currentScreen()));
                // The module is found by its display name; the instanceof check also rejects a
                // null result.
                Module manager = candidate.getModuleManager()
                        .definition("Server Connections");
                // The settings button is only created when the transformer installed the
                // MULTIPLAYER_ACTION hook that will deliver its clicks.
                if (manager instanceof ServerConnectionsModule
                        && hooks.has(GameTransformer.Hook.MULTIPLAYER_ACTION)) {
                    try {
                        // If the reflective setup fails, neither field is set, keeping the button
                        // and connections in step.
                        multiplayerButton = game.renderAccess()
                                .new MultiplayerButton();
                        connections = (ServerConnectionsModule) manager;
                    } catch (ReflectiveOperationException missing) {
                        log("Multiplayer settings button unavailable: " + missing);
                    }
                }
                return true;
            } catch (RuntimeException | LinkageError | OutOfMemoryError t) {
                if (uiAttempts == MAX_UI_ATTEMPTS) {
                    log("UI initialization failed after " + uiAttempts
                            + " attempts: " + t);
                    t.printStackTrace(System.err);
                }
                return false;
            }
        }

        /**
         * Finishes a UI build. It looks up the CPS module by name and, when the MOUSE_EVENT hook
         * is missing, gives it a fallback press counter. Any failure disposes the candidate and
         * rethrows with the fields untouched; on success it assigns cps, renderModules and ui, ui
         * last.
         */
        void publishUi(NeutronUi candidate, RenderModules modules) {
            CpsModule created;
            try {
                created = (CpsModule) candidate.getModuleManager()
                        .definition("CPS");
                // With no CPS module created is null, and onMouseEvent then ignores all mouse
                // events.
                if (created != null
                        && !hooks.has(GameTransformer.Hook.MOUSE_EVENT)) {
                    fallbackPresses = new MousePressCounts();
                    created.setPressCountFallback(fallbackPresses::count);
                }
            } catch (RuntimeException | LinkageError | OutOfMemoryError translatorFailure) {
                candidate.dispose();
                throw translatorFailure;
            }
            cps = created;
            renderModules = modules;
            ui = candidate;
        }

        /**
         * Setting stopping first makes every hook fall back to game values at once. Accounts are
         * closed on the calling thread; the rest of the teardown is scheduled on the client thread
         * and awaited for ten seconds. A timeout leaves the task pending for a retry; a failure
         * clears it so a retry schedules it again.
         */
        void disposeOnClientThread() throws Exception {
            stopping = true;
            if (accounts != null) {
                accounts.close();
            }
            // Only one teardown task exists at a time, so a retry after a timeout waits on the
            // task that is already queued.
            if (cleanup == null) {
                cleanup = game.schedule(() -> {
                    // Runs on the client thread, where screens and GL-backed resources are
                    // touched: queued keys dropped, splash buttons moved back, the multiplayer
                    // button removed, cosmetics cleared.
                    pendingKeys.clear();
                    splashButtons.restore();
                    if (multiplayerButton != null) {
                        multiplayerButton.clear();
                    }
                    localCosmetics.clearAll();
                    // The click GUI must be gone before the UI is disposed. If closing does not
                    // take effect, the throw turns into an ExecutionException for the waiting
                    // caller.
                    if (game.isClickGuiOpen()) {
                        game.closeScreen();
                        if (game.isClickGuiOpen()) {
                            throw new IllegalStateException(
                                    "Minecraft did not close the ClickGUI");
                        }
                    }
                    if (wardrobeModules != null) {
                        wardrobeModules.disposeMenuStyle();
                        wardrobeModules.releaseCosmetics();
                        wardrobeModules = null;
                    }
                    // renderModules is non-null whenever ui is, because publishUi sets them
                    // together, so the raw-controls button can be removed without a null check.
                    if (ui != null) {
                        renderModules.removeRawControlsButton();
                        renderModules.restoreGraphicsOptionsForSave();
                        ui.dispose();
                        game.replayBridge().dispose();
                        ui = null;
                        renderModules = null;
                    }
                    // The open screen leaves the menu scale: laid out again at the game's.
                    game.layOutScreen(null);
                });
            }
            try {
                // Blocks the stopping thread for at most ten seconds.
                cleanup.get(10L, TimeUnit.SECONDS);
            } catch (ExecutionException failed) {
                // Cleared so the next stop schedules a fresh teardown; the cause is unwrapped from
                // the ExecutionException.
                cleanup = null;
                throw new IllegalStateException(
                        "Client-thread cleanup failed", failed.getCause());
            } catch (TimeoutException timeout) {
                // cleanup is kept here, so calling stop again waits on the same queued task.
                throw new IllegalStateException(
                        "Client-thread cleanup is still pending. Retry uninject.",
                        timeout);
            }
        }

        /**
         * Replay screen calls are forwarded only for the screen the game reports as the current
         * replay screen, so calls for any other screen are ignored.
         */
        public void replayScreenDraw(Object sourceScreen, int mouseX, int mouseY, int width,
                                     int height, float partialTicks) {
            if (!stopping && renderModules != null
                    && game.isCurrentReplayScreen(sourceScreen)) {
                renderModules.replayScreenDraw(sourceScreen, mouseX, mouseY, width, height,
                        partialTicks);
            }
        }

        public void replayScreenMouseClicked(Object sourceScreen, int mouseX, int mouseY,
                                             int button) {
            if (!stopping && renderModules != null
                    && game.isCurrentReplayScreen(sourceScreen)) {
                renderModules.replayScreenMouseClicked(sourceScreen, mouseX, mouseY, button);
            }
        }

        public void replayScreenMouseReleased(Object sourceScreen, int mouseX, int mouseY,
                                              int button) {
            if (!stopping && renderModules != null
                    && game.isCurrentReplayScreen(sourceScreen)) {
                renderModules.replayScreenMouseReleased(sourceScreen, mouseX, mouseY, button);
            }
        }

        public void replayScreenMouseInput(Object sourceScreen, int displayWidth,
                                           int displayHeight) {
            if (!stopping && renderModules != null
                    && game.isCurrentReplayScreen(sourceScreen)) {
                renderModules.replayScreenMouseInput(sourceScreen, displayWidth, displayHeight);
            }
        }

        public void replayScreenKeyTyped(Object sourceScreen, char typedCharacter, int keyCode) {
            // The screen is closed only if the modules report the key as handled and the screen is
            // still current afterwards, because handling the key may already have switched
            // screens.
            if (!stopping && renderModules != null
                    && game.isCurrentReplayScreen(sourceScreen)
                    && renderModules.replayScreenKeyTyped(sourceScreen,
                    typedCharacter, keyCode)
                    && game.isCurrentReplayScreen(sourceScreen)) {
                game.closeScreen();
            }
        }

        public void replayScreenClosed(Object sourceScreen) {
            if (!stopping && renderModules != null
                    && game.isCurrentReplayScreen(sourceScreen)) {
                renderModules.replayScreenClosed(sourceScreen);
            }
        }

        /**
         * Goes to the replay bridge directly, without needing renderModules; it only needs
         * stopping to be false.
         */
        public boolean skipReplayWorldTick(Object worldClient) {
            return !stopping && game.replayBridge().skipWorldTick(worldClient);
        }

        /**
         * Returns true when the themed title replaced the game's drawing for this frame. It needs
         * the centered style and a bound title menu. Actions with a game button id take that
         * button's label and are skipped when the button is absent; actions without an id use
         * their own label. SINGLE and MULTI are required. Example: a screen lacking button 14
         * drops REALMS and still themes, while one lacking button 1 returns false and the game
         * draws normally.
         */
        public boolean themeTitle(Object screen, int mouseX, int mouseY,
                                  float partialTicks) {
            if (!centered() || !bindTitle()) {
                return false;
            }
            // style is non-null here because centered() already confirmed that ui exists.
            final MenuStyle style = ui.getClickGui().gui.style;
            final Map<ThemeScreens.Action, String> labels
                    = new EnumMap<>(ThemeScreens.Action.class);
            for (ThemeScreens.Action action : ThemeScreens.Action.values()) {
                final int id = titleId(action);
                final Object button = id < 0 ? null : title.find(screen, id);
                // Skip actions whose vanilla button is missing from this screen
                if (id >= 0 && button == null) {
                    continue;
                }
                labels.put(action, button == null ? action.label
                        : title.label(button));
            }
            if (!labels.containsKey(ThemeScreens.Action.SINGLE)
                    || !labels.containsKey(ThemeScreens.Action.MULTI)) {
                return false;
            }
            // The panorama background is drawn before the themed overlay.
            title.panorama(screen, mouseX, mouseY, partialTicks);
            final int[] size = game.scaledSize();
            // Layout uses scaled GUI dimensions and the style's spacing, and is stored with the
            // screen so themeClick can hit-test the same geometry.
            titleLayout = new ThemeScreens.Layout(size[0], size[1],
                    style.spacing.getFloat());
            titleScreen = screen;
            paintTheme((canvas, width, height) -> ThemeScreens.title(canvas, style,
                    titleLayout, width, height, mouseX, mouseY, labels,
                    title.username(),
                    accounts == null ? null : accounts.activeHead(), "1.8.9"));
            return true;
        }

        /**
         * Reads and moves the game's button rectangles through the bound title menu, so the splash
         * can lay buttons out and restore() can put them back.
         */
        private final SplashButtons splashButtons = new SplashButtons(
                widget -> title.rect(widget),
                (widget, rect) -> title.move(widget, rect));
        /**
         * Reflective drawScreen method resolved on first captureScreen and cached for the session.
         */
        private Method shareScreenDraw;

        /**
         * Tries binding once; a ReflectiveOperationException latches titleUnavailable so later
         * frames skip the attempt and just report false.
         */
        private boolean bindTitle() {
            if (title == null && !titleUnavailable) {
                try {
                    title = game.renderAccess().new TitleMenu();
                } catch (ReflectiveOperationException reason) {
                    titleUnavailable = true;
                    log("Title menu unavailable: " + reason);
                }
            }
            return title != null;
        }

        /**
         * All four must hold: not stopping, UI ready, centered style switched on, and the
         * CENTERED_CLICK hook installed.
         */
        private boolean centered() {
            return !stopping && ui != null && ui.getClickGui().gui.style
                    .centered.isOn() && hooks.has(GameTransformer.Hook.CENTERED_CLICK);
        }

        // Vanilla title screen button ids; -1 for actions without a vanilla button
        private static int titleId(ThemeScreens.Action action) {
            // Actions falling to the default, such as CHIP, have no game button and are handled in
            // themeClick by opening a click-GUI page.
            switch (action) {
                case SINGLE:
                    return 1;
                case MULTI:
                    return 2;
                case OPTIONS:
                    return 0;
                case QUIT:
                    return 4;
                case LANGUAGE:
                    return 5;
                case REALMS:
                    return 14;
                default:
                    return -1;
            }
        }

        /**
         * Once a themed title is up, every click on that screen is consumed (returns true), even
         * non-left clicks or clicks outside the layout, so the hidden game buttons underneath do
         * not fire. Actions with a game id press the real button; others open the click GUI on a
         * page for the action, CHIP only when accounts exist.
         */
        public boolean themeClick(Object screen, int mouseX, int mouseY, int button) {
            // Clicks on a different screen, or before any themed draw, go back to the game.
            if (!centered() || screen != titleScreen || titleLayout == null) {
                return false;
            }
            final ThemeScreens.Action action = titleLayout.hit(mouseX, mouseY);
            if (button != 0 || action == null) {
                return true;
            }
            if (titleId(action) >= 0) {
                title.activate(screen, title.find(screen, titleId(action)));
            } else if ((action != ThemeScreens.Action.CHIP
                    || accounts != null) && game.openClickGuiFrom(screen)) {
                ui.getClickGui().titlePage(action);
            }
            return true;
        }

        /**
         * Draws in scaled GUI units onto the full framebuffer. Example: a 1920x1080 framebuffer
         * with a 960x540 scaled size gives sx = sy = 2, so a 960-unit-wide layout covers all 1920
         * pixels. The nested finally blocks make sure the transform is popped and the renderer
         * ended even if drawing throws.
         */
        private void paintTheme(ScreenPaint draw) {
            int[] frame = game.framebufferSize();
            int[] scaled = game.scaledSize();
            Renderer r = ui.menuRenderer();
            r.begin(frame[0], frame[1]);
            try {
                float sx = frame[0] / (float) scaled[0];
                float sy = frame[1] / (float) scaled[1];
                MenuCanvas c = new MenuCanvas(r, sx, sy);
                c.pushTransform(0f, 0f, sx, sy, 0f);
                try {
                    draw.draw(c, scaled[0], scaled[1]);
                } finally {
                    c.popTransform();
                }
            } finally {
                r.end();
            }
        }

        /**
         * Draws the themed splash when the style's splash option is on; when it is off, restores
         * any buttons it moved. Without a screen or bound title the button list is empty and only
         * the status and progress are drawn. Each button takes slot i of the layout, and hover is
         * tested against that slot's bounds.
         */
        public void themeSplash(Object screen, int mouseX, int mouseY,
                                String status, float progress) {
            if (stopping || ui == null) {
                return;
            }
            if (!ui.getClickGui().gui.style.splash.isOn()) {
                splashButtons.restore();
                return;
            }
            MenuStyle style = ui.getClickGui().gui.style;
            paintTheme((canvas, width, height) -> {
                List<?> buttons = screen != null && bindTitle()
                        ? title.buttons(screen) : Collections.emptyList();
                ThemeScreens.SplashLayout layout = ThemeScreens.splash(canvas, style,
                        width, height, status, progress, buttons.size());
                for (int i = 0; i < buttons.size(); i++) {
                    Object button = buttons.get(i);
                    PixelRect bounds = layout.button(i);
                    splashButtons.draw(canvas, style, button, title.label(button),
                            bounds, bounds.contains(mouseX, mouseY));
                }
            });
        }

        /**
         * Consumes only clicks on the button this session added, and does so even when the package
         * is not installed, in which case nothing opens.
         */
        public boolean multiplayerSettingsClick(Object screen, Object button) {
            if (stopping || multiplayerButton == null
                    || !multiplayerButton.owns(screen, button)) {
                return false;
            }
            if (connections.isPackageInstalled()
                    && game.openClickGuiFrom(screen)) {
                ui.getClickGui().openServerConnections(connections);
            }
            return true;
        }

        /**
         * Replay menu clicks are consumed only when active modules claim them.
         */
        public boolean replayMenuClick(Object button) {
            return !stopping && renderModules != null
                    && renderModules.replayMenuClick(button);
        }

        public boolean replayViewerHideHud() {
            return !stopping && renderModules != null
                    && renderModules.replayViewerHideHud();
        }

        /**
         * Single-read pattern so disposal clearing renderModules cannot cause a null call
         * mid-frame.
         */
        public void replayFrame(Object createdContext, Object generation) {
            RenderModules current = renderModules;
            if (!stopping && current != null) {
                current.replayFrame(createdContext, generation);
            }
        }

        public void replayLocalPacket(Object netManager, Object packet) {
            RenderModules current = renderModules;
            if (!stopping && current != null) {
                current.replayLocalPacket(netManager, packet);
            }
        }

        /**
         * Runs without a stopping check and logs only when saveSettings reports that something was
         * written.
         */
        public void saveBeforeQuit() {
            if (ui != null && ui.saveSettings()) {
                log("Saved settings before quit: " + config.file());
            }
        }

        /**
         * Per-tick driver. It builds the UI if needed, ticks the wardrobe modules even when the UI
         * is missing, polls the menu key for account title mode, replays queued keys, ticks the
         * UI, the multiplayer button and the replay. The finally clears pendingKeys, so keys
         * queued while the UI was unavailable, or while a step threw, are dropped rather than
         * replayed later.
         */
        public void onTick() {
            if (stopping) {
                return;
            }
            try {
                boolean available = ensureUi();
                if (wardrobeModules != null) {
                    wardrobeModules.tickDisabledWardrobe();
                }
                if (!available || ui == null || renderModules == null) {
                    return;
                }
                if (accounts != null) {
                    int key = ui.getClickGui().gui.menuKey;
                    // The 1..255 range check keeps an unbound key code such as 0 from ever reading
                    // as pressed.
                    boolean down = key > 0 && key < 256
                            && Keyboard.isKeyDown(key);
                    // accounts.title() is only evaluated on the press edge because of
                    // short-circuiting; holding the key does not reopen the GUI every tick.
                    if (down && !titleKeyDown && accounts.title()) {
                        game.openClickGui();
                        ui.getClickGui().titlePage(ThemeScreens.Action.ACCOUNTS);
                    }
                    titleKeyDown = down;
                }
                // Keys are delivered in the order they were queued.
                while (!pendingKeys.isEmpty()) {
                    int keyCode = pendingKeys.removeFirst();
                    ui.onKeyPressed(keyCode);
                }
                ui.onTick();
                if (multiplayerButton != null) {
                    multiplayerButton.tick(connections.isPackageInstalled());
                }
                renderModules.replayEndTick();
            } finally {
                pendingKeys.clear();
            }
        }

        /**
         * Mouse events reach CPS only when the module exists and is enabled; with no CPS module
         * cps stays null.
         */
        public void onMouseEvent() {
            if (stopping || cps == null || !cps.isEnabled()) {
                return;
            }
            cps.onMouseButton(Mouse.getEventButton(), Mouse.getEventButtonState());
        }

        /**
         * The panic combination is checked first, even while a screen is open. Other keys are
         * queued only when no screen is open, on press and not auto-repeat, and with a non-zero
         * code.
         */
        public void onKeyboardEvent() {
            if (!stopping && Keyboard.getEventKeyState()
                    && isPanicKey(Keyboard.getEventKey())) {
                panic();
                return;
            }
            if (stopping || game.hasOpenScreen()
                    || !Keyboard.getEventKeyState()
                    || Keyboard.isRepeatEvent()) {
                return;
            }
            int keyCode = Keyboard.getEventKey();
            if (keyCode != 0) {
                pendingKeys.addLast(keyCode);
            }
        }

        /**
         * HUD drawing is skipped while frames are being captured or when modules suspend the debug
         * HUD; that check runs even while stopping. Otherwise this render path can also build the
         * UI.
         */
        public void renderHud(float partialTicks) {
            RenderModules current = renderModules;
            if (FrameCapture.isCapturing()
                    || (current != null && current.suspendDebugHud())) {
                return;
            }
            if (!stopping && ensureUi()) {
                int[] scaled = game.scaledSize();
                ui.renderHud(scaled[0], scaled[1], partialTicks);
            }
        }

        /**
         * The crosshair flag goes back unchanged when modules are inactive.
         */
        public boolean crosshair(boolean vanilla) {
            return renderModules != null && !stopping ? renderModules.crosshair(vanilla) : vanilla;
        }

        public String actionBarText(Object font, String text, int x, int y, int color) {
            return renderModules != null && !stopping ? renderModules.actionBarText(font, text, x, y, color) : text;
        }

        public String titleText(Object font, String text, float x, float y, int color, boolean shadow, boolean subtitle) {
            return renderModules != null && !stopping
                    ? renderModules.titleText(font, text, x, y, color, shadow, subtitle) : text;
        }

        /**
         * The debug-screen left column is passed back as given when inactive.
         */
        public List<String> f3LeftLines(List<String> lines) {
            return !stopping && renderModules != null ? renderModules.f3LeftLines(lines) : lines;
        }

        public List<String> f3RightLines(List<String> lines) {
            return !stopping && renderModules != null ? renderModules.f3RightLines(lines) : lines;
        }

        public int f3Background(int color) {
            return !stopping && renderModules != null ? renderModules.f3Background(color) : color;
        }

        public String f3Text(Object font, String text, int x, int y, int color) {
            return !stopping && renderModules != null ? renderModules.f3Text(font, text, x, y, color) : text;
        }

        /**
         * When inactive screenshots go to the game's own directory.
         */
        public File screenshotDirectory(File vanillaDirectory) {
            return !stopping && renderModules != null ? renderModules.screenshotDirectory(vanillaDirectory) : vanillaDirectory;
        }

        public void screenshotWritten(Object file) {
            if (!stopping && renderModules != null) {
                renderModules.screenshotWritten(file);
            }
        }

        public boolean screenshotToast(Object component) {
            return !stopping && renderModules != null && renderModules.screenshotToast(component);
        }

        public int chatBackground(int color) {
            return !stopping && renderModules != null ? renderModules.chatBackground(color) : color;
        }

        public String chatText(Object font, String text, float x, float y, int color) {
            return !stopping && renderModules != null ? renderModules.chatText(font, text, x, y, color) : text;
        }

        /**
         * Chat position and scale hooks return the incoming value unchanged when inactive.
         */
        public float chatOrigin(float y, Object chatComponent) {
            return !stopping && renderModules != null ? renderModules.chatOrigin(y, chatComponent) : y;
        }

        public Object chatView(Object lines) {
            return !stopping && renderModules != null ? renderModules.chatView(lines) : lines;
        }

        public float chatScale(float scale, Object chatComponent) {
            return !stopping && renderModules != null ? renderModules.chatScale(scale, chatComponent) : scale;
        }

        public void chatLineAdded(Object chatComponent, boolean clearOldEquivalent) {
            if (!stopping && renderModules != null) {
                renderModules.chatLineAdded(chatComponent, clearOldEquivalent);
            }
        }

        public void chatPrinted(Object printed, int serialId) {
            if (!stopping && renderModules != null) {
                renderModules.chatPrinted(printed, serialId);
            }
        }

        public void autoTextActionsChat(Object printed) {
            if (!stopping && renderModules != null) {
                renderModules.autoTextActionsChat(printed);
            }
        }

        public void chatCleared(Object chatComponent) {
            if (!stopping && renderModules != null) {
                renderModules.chatCleared(chatComponent);
            }
        }

        public void chatDeleted(Object chatComponent, int id) {
            if (!stopping && renderModules != null) {
                renderModules.chatDeleted(chatComponent, id);
            }
        }

        public void chatReset(Object chatComponent) {
            if (!stopping && renderModules != null) {
                renderModules.chatReset(chatComponent);
            }
        }

        public void chatScrolled(Object chatComponent, int amount) {
            if (!stopping && renderModules != null) {
                renderModules.chatScrolled(chatComponent, amount);
            }
        }

        /**
         * Nick-hider hooks fall back to the original text, skin or model when inactive.
         */
        public String nickHiderText(String text) {
            return renderModules != null && !stopping ? renderModules.nickHiderText(text) : text;
        }

        public Object nickHiderSkin(Object remote, Object profile) {
            return renderModules != null && !stopping ? renderModules.nickHiderSkin(remote, profile) : remote;
        }

        public String nickHiderSkinType(String model, Object profile) {
            return renderModules != null && !stopping ? renderModules.nickHiderSkinType(model, profile) : model;
        }

        public boolean hideHypixelChat(Object component, Object type) {
            return !stopping && renderModules != null && renderModules.hideHypixelChat(component, type);
        }

        public boolean drawItemTooltip(Object itemModel, List<String> lines, int x, int y,
                                       Object font, Object item) {
            return renderModules != null && !stopping
                    && renderModules.drawItemTooltip(itemModel, lines, x, y, font, item);
        }

        public void tooltipMouseInput(Object screen) {
            if (!stopping && renderModules != null) {
                renderModules.tooltipMouseInput(screen);
            }
        }

        public int tooltipCreativeWheel(int scrollY, Object screen) {
            return renderModules != null && !stopping
                    ? renderModules.tooltipCreativeWheel(scrollY, screen) : scrollY;
        }

        public boolean hideSkyblockChat(Object component, int id) {
            return renderModules != null && !stopping && renderModules.hideSkyblockChat(component, id);
        }

        public boolean replaceScoreboard(Object manager) {
            return renderModules != null && !stopping && renderModules.replaceScoreboard(manager);
        }

        public boolean replaceBossbar() {
            return renderModules != null && !stopping && renderModules.replaceBossbar();
        }

        public String hypixelStatsTabName(String name, Object info) {
            return !stopping && renderModules != null ? renderModules.hypixelStatsTabName(name, info) : name;
        }

        public boolean drawNumericTabPing(int width, int x, int y, Object info) {
            return renderModules != null && !stopping && renderModules.drawNumericTabPing(width, x, y, info);
        }

        public int tabPingWidth(int width, List<?> players) {
            return renderModules != null && !stopping ? renderModules.tabPingWidth(width, players) : width;
        }

        public Object tabHeader(Object component) {
            return renderModules != null && !stopping ? renderModules.tabHeader(component) : component;
        }

        public Object tabFooter(Object component) {
            return renderModules != null && !stopping ? renderModules.tabFooter(component) : component;
        }

        public int tabBackground(int color) {
            return renderModules != null && !stopping ? renderModules.tabBackground(color) : color;
        }

        public boolean tabHeads(boolean visible) {
            return renderModules != null && !stopping ? renderModules.tabHeads(visible) : visible;
        }

        public boolean renderScaledTab(Object hud, int width, Object objective, Object scoreboard) {
            return renderModules != null && !stopping && renderModules.renderScaledTab(
                    hud, width, objective, scoreboard);
        }

        public boolean removeMarkerAtTarget() {
            return renderModules != null && !stopping && renderModules.removeMarkerAtTarget();
        }

        public void renderWorld(float partialTicks) {
            if (renderModules != null && !stopping) {
                renderModules.renderWorld(partialTicks);
            }
        }

        /**
         * Returns true when a module drew the menu element itself. Kinds 3 and 4 are left to the
         * game when the renderer is the pause menu. ui is used without a null check because
         * renderModules being set implies ui is set.
         */
        public boolean styleMenu(Object renderer, int kind, int x, int y, int width, int height,
                                 int hoverProgress, String label) {
            RenderModules currentModules = renderModules;
            if (stopping || currentModules == null) {
                return false;
            }
            if ((kind == 3 || kind == 4) && game.isPauseMenu(renderer)) {
                return false;
            }
            MenuStyleModule module = currentModules.menuStyleFor(ui.getClickGui().gui.style, kind);
            return module != null && module.draw(ui.menuRenderer(), ui.getClickGui().gui.style, renderer, kind, x, y,
                    width, height, hoverProgress, label);
        }

        /**
         * Returns null when inactive.
         */
        public Runnable beginGuiScaleDraw(Object gui, boolean screen) {
            return renderModules != null && !stopping
                    ? renderModules.beginGuiScaleDraw(gui, screen) : null;
        }

        /**
         * No stopping check, so a modified GUI scale stays until disposal clears renderModules.
         */
        public int guiScale(int scale) {
            return renderModules != null ? renderModules.guiScale(scale) : scale;
        }

        public Object guiScaleMouseResolution(Object resolution, boolean scaled) {
            return renderModules != null && !stopping
                    ? renderModules.guiScaleMouseResolution(resolution, scaled) : resolution;
        }

        /**
         * Null when inactive, as with beginGuiScaleDraw.
         */
        public int[] guiScaleMenuDimensions(Object screen) {
            return renderModules != null && !stopping
                    ? renderModules.guiScaleMenuDimensions(screen) : null;
        }

        public void worldEditPayload(Object netHandler, Object packet) {
            if (renderModules != null && !stopping) {
                renderModules.worldEditPayload(netHandler, packet);
            }
        }

        /**
         * Tells the modules whether the HUD editor is open; that flag is false when the UI is
         * missing.
         */
        public void beforeHud() {
            if (renderModules != null && !stopping) {
                renderModules.beforeHud(ui != null && ui.getClickGui().isEditingHud());
            }
        }

        public float fieldOfView(float defaultFov, boolean useFov) {
            return renderModules != null && !stopping ? renderModules.fieldOfView(defaultFov, useFov) : defaultFov;
        }

        public void samplePlayerFov(float fov, Object entity) {
            if (renderModules != null && !stopping) {
                renderModules.samplePlayerFov(fov, entity);
            }
        }

        public float worldFov(float vanillaFov, float partialTicks) {
            return renderModules != null && !stopping ? renderModules.worldFov(vanillaFov, partialTicks) : vanillaFov;
        }

        public void rawMouse(Object entity) {
            if (!stopping && renderModules != null) {
                renderModules.rawMouse(entity);
            }
        }

        public void rawMouseGrab() {
            if (!stopping && renderModules != null) {
                renderModules.rawMouseGrab();
            }
        }

        public void rawControlsInit(Object guiControls) {
            if (!stopping && ensureUi()) {
                renderModules.rawControlsInit(guiControls);
            }
        }

        /**
         * ui::toggleModule is bound when the call is made; ui is non-null here because it is
         * always set together with renderModules.
         */
        public void rawControlsClick(Object button) {
            if (!stopping && renderModules != null) {
                renderModules.rawControlsClick(button, ui::toggleModule);
            }
        }

        /**
         * Besides passing on the wheel value, this hook feeds the fallback CPS counter with the
         * current mouse event when the MOUSE_EVENT hook is missing, but only while no screen is
         * open.
         */
        public int mouseWheel(int wheel) {
            if (!stopping && fallbackPresses != null && !game.hasOpenScreen()) {
                fallbackPresses.observe(Mouse.getEventButton(), Mouse.getEventButtonState());
            }
            return renderModules != null && !stopping ? renderModules.mouseWheel(wheel) : wheel;
        }

        public float mouseSensitivity(float sensitivity) {
            return renderModules != null && !stopping ? renderModules.mouseSensitivity(sensitivity) : sensitivity;
        }

        public boolean hidePumpkinOverlay() {
            return !stopping && renderModules != null && renderModules.hidePumpkinOverlay();
        }

        public boolean hidePortalOverlay() {
            return !stopping && renderModules != null && renderModules.hidePortalOverlay();
        }

        public boolean hideWaterOverlay() {
            return !stopping && renderModules != null && renderModules.hideWaterOverlay();
        }

        public boolean hideInBlockOverlay() {
            return !stopping && renderModules != null && renderModules.hideInBlockOverlay();
        }

        public float fireOverlayY(float vanillaY) {
            return !stopping && renderModules != null ? renderModules.fireOverlayY(vanillaY) : vanillaY;
        }

        public float fireOverlayAlpha(float vanillaAlpha) {
            return !stopping && renderModules != null ? renderModules.fireOverlayAlpha(vanillaAlpha) : vanillaAlpha;
        }

        public boolean skipHurtCamera() {
            return renderModules != null && !stopping && renderModules.skipHurtCamera();
        }

        /**
         * Single-read pattern: the local keeps the check and the call on the same modules
         * instance.
         */
        public void minimapDirty(int minX, int minY, int maxX, int maxY) {
            RenderModules currentModules = renderModules;
            if (currentModules != null && !stopping) {
                currentModules.minimapDirty(minX, minY, maxX, maxY);
            }
        }

        public float celestialAngle(float vanillaAngle, Object worldClient) {
            RenderModules currentModules = renderModules;
            return currentModules != null && !stopping
                    ? currentModules.celestialAngle(vanillaAngle, worldClient) : vanillaAngle;
        }

        public double skyHorizon(double vanillaHeight, Object worldClient) {
            RenderModules currentModules = renderModules;
            return currentModules != null && !stopping
                    ? currentModules.skyHorizon(vanillaHeight, worldClient) : vanillaHeight;
        }

        public float cameraEyeHeight(float vanillaHeight) {
            return renderModules != null && !stopping ? renderModules.cameraEyeHeight(vanillaHeight) : vanillaHeight;
        }

        public float itemSwing(float vanillaSwing, Object entity, float partialTicks) {
            return renderModules != null && !stopping
                    ? renderModules.itemSwing(vanillaSwing, entity, partialTicks) : vanillaSwing;
        }

        public void rodPose(Object renderPlayer) {
            if (renderModules != null && !stopping) {
                renderModules.rodPose(renderPlayer);
            }
        }

        public void heldItemOffset() {
            if (renderModules != null && !stopping) {
                renderModules.heldItemOffset();
            }
        }

        public void heldItemPose() {
            if (renderModules != null && !stopping) {
                renderModules.heldItemPose(false);
            }
        }

        public void heldMapPose() {
            if (renderModules != null && !stopping) {
                renderModules.heldItemPose(true);
            }
        }

        /**
         * Only a null check, without stopping, so a held-map pose applied earlier can still be
         * undone during disposal.
         */
        public void restoreHeldMapPose() {
            RenderModules currentModules = renderModules;
            if (currentModules != null) {
                currentModules.restoreHeldMapPose();
            }
        }

        public boolean oldBowPose(Object entityPlayer, float partialTicks) {
            return renderModules != null && !stopping && renderModules.oldBowPose(entityPlayer, partialTicks);
        }

        public boolean oldFoodPose(Object entityPlayer, float partialTicks) {
            return renderModules != null && !stopping && renderModules.oldFoodPose(entityPlayer, partialTicks);
        }

        public boolean armorTint(boolean drawArmor) {
            return renderModules != null && !stopping ? renderModules.armorTint(drawArmor) : drawArmor;
        }

        public FloatBuffer hitColor(FloatBuffer vanillaColor, boolean heartFlash) {
            return renderModules != null && !stopping ? renderModules.hitColor(vanillaColor, heartFlash) : vanillaColor;
        }

        public float soundVolume(float volume, Object minecraft, Object sound, Object category) {
            return !stopping && renderModules != null
                    ? renderModules.soundVolume(volume, minecraft, sound, category) : volume;
        }

        /**
         * Particles are kept, false, when modules are inactive.
         */
        public boolean skipParticle(Object entityFx) {
            return renderModules != null && !stopping ? renderModules.skipParticle(entityFx) : false;
        }

        public void copyParticle(Object original, Object copyTo, int id, double prevX, double prevY,
                                 double prevZ, double deltaX, double deltaY, double deltaZ, int[] args) {
            if (renderModules != null && !stopping) {
                renderModules.copyParticle(original, copyTo, id, prevX, prevY, prevZ,
                        deltaX, deltaY, deltaZ, args);
            }
        }

        public float particleScale(float scale) {
            return renderModules != null && !stopping ? renderModules.particleScale(scale) : scale;
        }

        public void particleStyle(Object entityFx, boolean enabled) {
            if (renderModules != null && !stopping) {
                renderModules.particleStyle(entityFx, enabled);
            }
        }

        public boolean particleCritical(boolean vanillaCritical, Object entity) {
            return renderModules != null && !stopping ? renderModules.particleCritical(vanillaCritical, entity) : vanillaCritical;
        }

        public float particleEnchantCritical(float vanillaRating, Object entity) {
            return renderModules != null && !stopping ? renderModules.particleEnchantCritical(vanillaRating, entity) : vanillaRating;
        }

        public int particlePotionColor(int vanillaColor, Object entity) {
            return renderModules != null && !stopping ? renderModules.particlePotionColor(vanillaColor, entity) : vanillaColor;
        }

        public void meleeAttack(Object source, Object target) {
            if (renderModules != null && !stopping) {
                renderModules.meleeAttack(source, target);
            }
        }

        public void soundPlayed(Object sound) {
            if (!stopping && renderModules != null) {
                renderModules.soundPlayed(sound);
            }
        }

        public void knockbackHurt(Object entityLivingBase) {
            if (renderModules != null && !stopping) {
                renderModules.knockbackHurt(entityLivingBase);
            }
        }

        public void knockbackMotionBefore(Object entity) {
            if (renderModules != null && !stopping) {
                renderModules.knockbackMotionBefore(entity);
            }
        }

        public void knockbackMotionAfter(Object entity) {
            if (renderModules != null && !stopping) {
                renderModules.knockbackMotionAfter(entity);
            }
        }

        /**
         * Inbound packets are forwarded only while active; the local copy guards against disposal
         * running concurrently.
         */
        public void rewindInboundPacket(Object networkManager, Object ownedPacket) {
            RenderModules currentModules = renderModules;
            if (currentModules != null && !stopping) {
                currentModules.rewindInboundPacket(networkManager, ownedPacket);
            }
        }

        public boolean bypassBlockedServers() {
            RenderModules currentModules = renderModules;
            return currentModules != null && !stopping && currentModules.bypassBlockedServers();
        }

        public void remoteConnecting(Object key, InetAddress address) {
            RenderModules currentModules = renderModules;
            if (currentModules != null && !stopping) {
                currentModules.remoteConnecting(key, address);
            }
        }

        public void remoteChannel(Object key, Object channelFutureListener) {
            RenderModules currentModules = renderModules;
            if (currentModules != null && !stopping) {
                currentModules.remoteChannel(key, channelFutureListener);
            }
        }

        public void textFieldPreview(Object textField) {
            if (renderModules != null && !stopping) {
                renderModules.textFieldPreview(textField);
            }
        }

        public void cooldownItemUse(Object entity, Object stack) {
            if (renderModules != null && !stopping) {
                renderModules.cooldownItemUse(entity, stack);
            }
        }

        public boolean drawBlockOverlay(Object renderer, Object entityPlayer, int animation,
                                        float partialTicks) {
            return renderModules != null && !stopping
                    && renderModules.drawBlockOverlay(renderer, entityPlayer, animation, partialTicks);
        }

        /**
         * Like the other restore-style hooks, snaplook frame and screen callbacks skip the
         * stopping check so module state can settle during disposal.
         */
        public void snaplookFrameEnd() {
            if (renderModules != null) {
                renderModules.snaplookFrameEnd();
            }
        }

        public void snaplookScreenChanged() {
            if (renderModules != null) {
                renderModules.snaplookScreenChanged();
            }
        }

        public void freelookFrame(boolean windowActive) {
            if (renderModules != null && !stopping) {
                renderModules.freelookFrame(windowActive);
            }
        }

        public boolean freelookTurn(Object entity, float dx, float dy) {
            return renderModules != null && !stopping && renderModules.freelookTurn(entity, dx, dy);
        }

        public float freelookYaw(float vanillaYaw) {
            return renderModules != null && !stopping ? renderModules.freelookYaw(vanillaYaw) : vanillaYaw;
        }

        public float freelookPitch(float vanillaPitch) {
            return renderModules != null && !stopping ? renderModules.freelookPitch(vanillaPitch) : vanillaPitch;
        }

        public int freelookPerspective(int vanillaMode) {
            return renderModules != null && !stopping ? renderModules.freelookPerspective(vanillaMode) : vanillaMode;
        }

        public void droppedItemPose(int count, Object itemModel, double x, double y, double z,
                                    float partialTicks, Object random) {
            if (renderModules != null && !stopping) {
                renderModules.droppedItemPose(count, itemModel, x, y, z, partialTicks, random);
            }
        }

        public void applyMobSize(Object entity) {
            if (renderModules != null && !stopping) {
                renderModules.applyMobSize(entity);
            }
        }

        public boolean drawSkinLayer(Object remotePlayer, Object mainModel, Object renderer,
                                     float partialTicks, int layer) {
            return renderModules != null && !stopping
                    && renderModules.drawSkinLayer(remotePlayer, mainModel, renderer, partialTicks, layer);
        }

        public void emotePose(Object playerModel, Object entity) throws ReflectiveOperationException {
            if (!stopping && renderModules != null) {
                renderModules.emotePose(playerModel, entity);
            }
        }

        public void cosmeticLayers(Object renderer, Object player, float partialTicks) {
            RenderModules currentModules = renderModules;
            if (!stopping && currentModules != null) {
                currentModules.cosmeticLayers(renderer, player, partialTicks);
            }
        }

        public boolean hideCosmeticCape(Object player) {
            RenderModules currentModules = renderModules;
            return !stopping && currentModules != null
                    && currentModules.hideCosmeticCape(player);
        }

        public void cosmeticHand(float partialTicks) {
            RenderModules currentModules = renderModules;
            if (!stopping && currentModules != null) {
                currentModules.cosmeticHand(partialTicks);
            }
        }

        /**
         * After skin layers reload, the UI is also told about the resource reload, when it exists.
         */
        public void reloadSkinLayers() {
            if (renderModules != null && !stopping) {
                renderModules.reloadSkinLayers();
                if (ui != null) {
                    ui.onResourceReload();
                }
            }
        }

        public boolean drawDroppedItemSprite(Object model, double x, double y, double z,
                                             float partialTicks, Object random) {
            return renderModules != null && !stopping
                    && renderModules.drawDroppedItemSprite(model, x, y, z, partialTicks, random);
        }

        public boolean hideContainerBackground(Object screen) {
            return !stopping && renderModules != null && renderModules.hideContainerBackground(screen);
        }

        public void updateInventoryLayout(Object screen) {
            if (!stopping && renderModules != null) {
                renderModules.updateInventoryLayout(screen);
            }
        }

        /**
         * Null when inactive, as with the other begin hooks.
         */
        public Runnable beginInventoryTooltip(Object screen, int[] mouseScreenCoords) {
            return !stopping && renderModules != null
                    ? renderModules.beginInventoryTooltip(screen, mouseScreenCoords) : null;
        }

        public void setupFog(Object entityRenderer, float partialTicks) {
            if (renderModules != null && !stopping) {
                renderModules.setupFog(entityRenderer, partialTicks);
            }
        }

        public void updateFogColor(Object entityRenderer, float partialTicks) {
            if (renderModules != null && !stopping) {
                renderModules.updateFogColor(entityRenderer, partialTicks);
            }
        }

        /**
         * No stopping check, so fog changed by setupFog can be restored even after stopping has
         * been set.
         */
        public void restoreFog() {
            if (renderModules != null) {
                renderModules.restoreFog();
            }
        }

        public boolean potionGlint(boolean vanillaResult, Object itemStack) {
            return !stopping && renderModules != null
                    ? renderModules.potionGlint(vanillaResult, itemStack) : vanillaResult;
        }

        public boolean hideGlint() {
            return renderModules != null && !stopping && renderModules.hideGlint();
        }

        public int itemGlintColor(int vanillaColor) {
            return renderModules != null && !stopping ? renderModules.itemGlintColor(vanillaColor) : vanillaColor;
        }

        public void applyArmorGlintColor() {
            if (renderModules != null && !stopping) {
                renderModules.applyArmorGlintColor();
            }
        }

        /**
         * Armor glint colour is restored whenever modules exist, paired with applyArmorGlintColor
         * above.
         */
        public void restoreArmorGlintColor() {
            if (renderModules != null) {
                renderModules.restoreArmorGlintColor();
            }
        }

        public float glintScale(float vanillaScale) {
            return renderModules != null && !stopping ? renderModules.glintScale(vanillaScale) : vanillaScale;
        }

        public long itemGlintTime(long vanillaMilliseconds) {
            return renderModules != null && !stopping ? renderModules.itemGlintTime(vanillaMilliseconds) : vanillaMilliseconds;
        }

        public float armorGlintSpeed(float vanillaSpeed) {
            return renderModules != null && !stopping ? renderModules.armorGlintSpeed(vanillaSpeed) : vanillaSpeed;
        }

        /**
         * The tab width stays the game's value when inactive.
         */
        public int badgeTabWidth(String visibleName, int vanillaWidth, Object playerInfo) {
            return !stopping && renderModules != null
                    ? renderModules.badgeTabWidth(visibleName, vanillaWidth, playerInfo) : vanillaWidth;
        }

        public int badgeTabX(int rowWidth, int contentWidth, Object playerInfo, String visibleName) {
            return !stopping && renderModules != null
                    ? renderModules.badgeTabX(rowWidth, contentWidth, playerInfo, visibleName) : rowWidth;
        }

        public void drawHeadBadge(int x, int y, Object playerInfo, String visibleName) {
            if (!stopping && renderModules != null) {
                renderModules.drawHeadBadge(x, y, playerInfo, visibleName);
            }
        }

        public String tierTaggerNametag(String text, Object entity) {
            return !stopping && renderModules != null
                    ? renderModules.tierTaggerNametag(text, entity) : text;
        }

        public String tierTaggerTab(String text, Object playerInfo) {
            return !stopping && renderModules != null
                    ? renderModules.tierTaggerTab(text, playerInfo) : text;
        }

        public void healthMetadata(Object entity, List<?> items) {
            if (!stopping && renderModules != null) {
                renderModules.healthMetadata(entity, items);
            }
        }

        public void unnamedHealth(Object renderer, Object entity, double x, double y, double z) {
            if (!stopping && renderModules != null) {
                renderModules.unnamedHealth(renderer, entity, x, y, z);
            }
        }

        public boolean nametagVisible(boolean visible, Object entity) {
            return !stopping && renderModules != null
                    ? renderModules.nametagVisible(visible, entity) : visible;
        }

        public boolean hideNametag() {
            return !stopping && renderModules != null && renderModules.hideNametag();
        }

        public void applyNametagScale() {
            if (!stopping && renderModules != null) {
                renderModules.applyNametagScale();
            }
        }

        public float nametagScale(float vanillaScale) {
            return !stopping && renderModules != null ? renderModules.nametagScale(vanillaScale) : vanillaScale;
        }

        public float nametagAlpha(float vanillaAlpha) {
            return !stopping && renderModules != null ? renderModules.nametagAlpha(vanillaAlpha) : vanillaAlpha;
        }

        public String nametagText(Object font, String text, int x, int y, int color, Object entity) {
            return !stopping && renderModules != null
                    ? renderModules.nametagText(font, text, x, y, color, entity) : text;
        }

        /**
         * Hands the UI a callback that redraws the given screen. The SCREEN class is resolved once
         * through the visual mappings and the screen's own class loader, and its draw method is
         * cached. Reflective failures become an unchecked IllegalStateException thrown from inside
         * the callback.
         */
        public void captureScreen(Object screen, int mouseX, int mouseY, float partialTicks) {
            if (!stopping && ui != null) {
                ui.captureScreen(() -> {
                    try {
                        if (shareScreenDraw == null) {
                            Class<?> screenType = Mappings.GameClass.SCREEN.resolve(
                                    game.visualMappings(),
                                    screen.getClass().getClassLoader());
                            shareScreenDraw = screenType.getMethod(
                                    Mappings.Member.DRAW_SCREEN.in(game.visualMappings()),
                                    int.class, int.class, float.class);
                        }
                        shareScreenDraw.invoke(screen, mouseX, mouseY, partialTicks);
                    } catch (ReflectiveOperationException failure) {
                        throw new IllegalStateException(
                                "Could not render the shared screen", failure);
                    }
                });
            }
        }

        /**
         * Click-GUI input is routed only when accepts() confirms the screen is the current click
         * GUI, which may build the UI first.
         */
        public void drawScreen(Object screen, int mouseX, int mouseY, int displayWidth,
                               int displayHeight, float partialTicks) {
            if (accepts(screen)) {
                ui.renderClickGui(mouseX, mouseY, displayWidth, displayHeight, partialTicks);
            }
        }

        public void mouseClicked(Object screen, int mouseX, int mouseY, int mouseButton) {
            if (accepts(screen)) {
                ui.mouseClicked(mouseX, mouseY, mouseButton);
            }
        }

        public void mouseReleased(Object screen, int mouseX, int mouseY, int state) {
            if (accepts(screen)) {
                ui.mouseReleased(mouseX, mouseY, state);
            }
        }

        /**
         * Turns a wheel event from framebuffer pixels into scaled GUI coordinates, flipping Y
         * because the mouse origin is bottom-left. Example: a 1920x1080 framebuffer, a 960x540
         * display and an event at (400, 100) give scaledX 200 and scaledY 540 - 50 - 1 = 489. Zero
         * framebuffer sizes are skipped to avoid dividing by zero.
         */
        public void mouseInput(Object screen, int displayWidth, int displayHeight) {
            if (!accepts(screen)) {
                return;
            }
            int dWheel = Mouse.getEventDWheel();
            int framebufferWidth = game.displayWidth();
            int framebufferHeight = game.displayHeight();
            if (dWheel != 0 && framebufferWidth > 0 && framebufferHeight > 0) {
                int scaledX = Mouse.getEventX() * displayWidth / framebufferWidth;
                int scaledY = displayHeight
                        - Mouse.getEventY() * displayHeight / framebufferHeight - 1;
                ui.mouseScrolled(scaledX, scaledY, dWheel);
            }
        }

        /**
         * Inside the click GUI the panic combination is checked before the UI sees the key. The
         * screen closes when the UI asks for it and is still the current click GUI.
         */
        public void keyTyped(Object screen, char typedChar, int keyCode) {
            if (accepts(screen) && isPanicKey(keyCode)) {
                panic();
                return;
            }
            if (accepts(screen) && ui.keyTyped(typedChar, keyCode) && game.isCurrentClickGui(screen)) {
                game.closeScreen();
            }
        }

        /**
         * The game is always told the screen was removed, even while stopping; the UI is told only
         * when the closed screen was the click GUI.
         */
        public void screenClosed(Object screen) {
            game.screenRemoved(screen);
            if (ui != null && game.isCurrentClickGui(screen)) {
                ui.onClickGuiClosed();
            }
        }

        /**
         * Pack-search hooks leave the pack list and input to the game when inactive.
         */
        public List<?> availablePacks(List<?> packs, Object screen) {
            return !stopping && renderModules != null ? renderModules.availablePacks(packs, screen) : packs;
        }

        public void drawPackSearch(Object gui) {
            if (!stopping && renderModules != null) {
                renderModules.drawPackSearch(gui);
            }
        }

        public boolean clickPackSearch(Object gui, int mouseX, int mouseY, int mouseButton) {
            return !stopping && renderModules != null && renderModules.clickPackSearch(gui, mouseX, mouseY, mouseButton);
        }

        public boolean typePackSearch(Object gui, char typedChar, int keyCode) {
            return !stopping && renderModules != null && renderModules.typePackSearch(gui, typedChar, keyCode);
        }

        /**
         * Reports only the first hook failure per session so a failing per-frame hook cannot flood
         * the output.
         */
        public void onHookError(Throwable error) {
            if (!loggedHookError) {
                loggedHookError = true;
                log("game hook failed: " + error);
                error.printStackTrace(System.err);
            }
        }

        /**
         * Weather hooks return the game's strength, permission, temperature and tint when
         * inactive.
         */
        public float weatherStrength(float vanillaStrength, boolean rain) {
            return !stopping && renderModules != null
                    ? renderModules.weatherStrength(vanillaStrength, rain) : vanillaStrength;
        }

        public boolean precipitationAllowed(boolean vanillaAllowed) {
            return !stopping && renderModules != null
                    ? renderModules.precipitationAllowed(vanillaAllowed) : vanillaAllowed;
        }

        public float precipitationTemperature(float temperature) {
            return !stopping && renderModules != null
                    ? renderModules.precipitationTemperature(temperature) : temperature;
        }

        public float precipitationTint(float vanillaScale, int precipitationHeight) {
            return !stopping && renderModules != null
                    ? renderModules.precipitationTint(vanillaScale, precipitationHeight) : vanillaScale;
        }

        /**
         * Panic is Escape held together with either Shift key.
         */
        private boolean isPanicKey(int keyCode) {
            return keyCode == Keyboard.KEY_ESCAPE
                    && (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT)
                    || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT));
        }

        /**
         * Sets stopping at once so every hook falls back to game values and isRunning turns false,
         * drops queued keys, and saves settings. It then asks Core to detach asynchronously;
         * detach failures are only logged.
         */
        private void panic() {
            stopping = true;
            pendingKeys.clear();
            log("panic: Shift+Esc pressed, uninjecting");
            if (ui != null && ui.saveSettings()) {
                log("Saved settings before panic detach: " + config.file());
            }
            Core.requestDetach(t -> {
                log("panic uninject failed: " + t);
                t.printStackTrace(System.err);
            });
        }

        /**
         * Besides checking the screen, this may trigger the lazy UI build, so the first click-GUI
         * frame can also create the UI.
         */
        private boolean accepts(Object screen) {
            return !stopping && game.isCurrentClickGui(screen) && ensureUi();
        }

        /**
         * Drawing callback for paintTheme, given the canvas and the scaled GUI width and height.
         */
        private interface ScreenPaint {
            void draw(MenuCanvas c, int width, int height);
        }
    }

    /**
     * Checks that the loaded Bridge declares each named method with the expected parameter types.
     * getDeclaredMethod matches name and parameters only, so the return type in column 0 is not
     * checked. Example: {void.class, float.class} becomes the parameter list {float.class}, looked
     * up as renderHud(float).
     */
    private static void verifyBridge() {
        // Each entry lists the return type first, followed by the parameter types
        Class<?>[][] required = {
                {boolean.class, Object.class},
                {void.class},
                {void.class, float.class},
                {void.class, boolean.class}
        };
        String[] names = {"replayMenuClick", "tick", "renderHud", "keyboardEvent"};
        for (int i = 0; i < names.length; i++) {
            Class<?>[] params = new Class[required[i].length - 1];
            System.arraycopy(required[i], 1, params, 0, params.length);
            try {
                Bridge.class.getDeclaredMethod(names[i], params);
            } catch (NoSuchMethodException missingMethod) {
                throw new IllegalStateException(
                        "A stale/incompatible neutron.bridge.Bridge from an "
                                + "earlier injection is loaded in this JVM "
                                + "(bootstrap classes cannot be replaced). "
                                + "Restart Minecraft, then inject again.",
                        missingMethod);
            }
        }
    }

    /**
     * Writes the line to standard output and appends a timestamped copy to neutron.log under the
     * default config root, creating the directory if needed. Any Throwable from the file write is
     * caught and printed to standard error, so logging never throws.
     */
    private static void log(String message) {
        String line = "[Neutron] " + message;
        System.out.println(line);
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads.
        String timestamped = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new Date())
                + " " + line;
        try {
            Path logDirectory = ConfigPaths.defaultRoot();
            DocumentFiles.ensureDirectory(logDirectory);
            Path logFile = logDirectory.resolve("neutron.log");
            Files.write(logFile, (timestamped + '\n').getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Throwable t) {
            System.err.println("[Neutron] failed to write log file: " + t);
        }
    }
}

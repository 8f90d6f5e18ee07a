/*
 * Replays a recorded client session by pushing each recorded frame's bytes through an embedded
 * transport, decoding exactly one packet per frame and handing it to that transport connection's
 * packet listener. open checks that the client sits disconnected on a menu, makes a new Player the
 * single active session, installs a bootstrap from the login frame and feeds prefix frames until
 * the PLAY join. Player.accept then carries later frames, and PlaybackOrder and RegistryEpoch
 * decide when each packet may reach the client. The same instance also captures replay and game
 * frames from the main render target. All entry points that change state require the client
 * thread, and close shuts capture, projection and session down in that order.
 */
package neutron.adapter.common.replay.play;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import neutron.adapter.common.events.HookSpec;
import neutron.spi.ClientThread;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.GameFrameCapture;
import neutron.spi.port.ReplayCamera;
import neutron.spi.port.ReplayFrameCapture;
import neutron.spi.port.ReplayPlayback;

/**
 * Callback-driven playback for modern recordings.
 *
 * <p>Bytes are staged only until complete packets can be delivered through Minecraft's
 * own connection machinery.</p>
 */
public final class ModernPlayback implements ReplayPlayback, ReplayFrameCapture, GameFrameCapture, AutoCloseable {
    /**
     * Must equal a recording's release in open, and decides whether entity-iteration scheduling is
     * supported.
     */
    private final String release;
    /**
     * Derived from release in the constructor and used as the version switch everywhere. At 769
     * and below, readback is synchronous and the loading screen is ReceivingLevelScreen. At
     * exactly 763, pixel channels are swapped and close uses clearLevel. At 776 and above, the
     * screen and render target are reached through Gui and GameRenderer.
     */
    private final int protocol;
    private final Object mc;
    private final ClientThread thread;
    private final ReplayBindings bindings;
    /**
     * The only session, or null when none is open. open sets it before the bootstrap runs, and
     * Player.close clears it only after the client was restored.
     */
    private Player active;
    /**
     * At most one open projection. beginReplayProjection refuses a second one, and the handle it
     * returns clears this field on close.
     */
    private ReplayProjection projection;

    /**
     * True only for these six release strings, so ownEntityIterations never resolves an iteration
     * on any other release, including every release mapped below protocol 775.
     */
    static boolean supportsEntityIterationScheduling(String release) {
        return "26.1".equals(release) || "26.1.1".equals(release)
                || "26.1.2".equals(release) || "26.2".equals(release)
                || "26.3".equals(release) || "26.4".equals(release);
    }

    /**
     * Defaults to false, so no session takes over entity ticking until a gate is injected.
     */
    private BooleanSupplier iterationGate = () -> false;
    /**
     * When null, an iteration is resolved through EntityIteration.resolve below protocol 776 and
     * none is resolved at 776 and above.
     */
    private Function<Object, Optional<EntityIteration>> iterationResolver;
    /**
     * Passed to VanillaBootstrap.install when a session is opened.
     */
    private final boolean needsReplayServer;
    private static final String TARGET_TYPE = "Lcom/mojang/blaze3d/pipeline/RenderTarget;";
    /**
     * Built lazily by shareGui() on the first game-frame request, and dropped by releaseGameFrames
     * or close.
     */
    private ShareGui shareGui;

    /** Injects the resolver used to find the level's entity iteration. */
    public void entityIterationResolver(
            Function<Object, Optional<EntityIteration>> resolver) {
        // Rejects null. The resolver then takes precedence over the built-in fallback for every
        // later resolution.
        iterationResolver = java.util.Objects.requireNonNull(resolver);
    }

    /**
     * The gate is consulted on every ownership check, and once it returns false the session drops
     * its iteration for good.
     */
    public void entityIterationGate(BooleanSupplier gate) {
        iterationGate = java.util.Objects.requireNonNull(gate);
    }

    /**
     * Enables the replay-server flag only for the single loader string tested here, and only on
     * releases 26.3 and 26.4.
     */
    public ModernPlayback(Host host, Object minecraft, ClientThread thread, NameResolver names) {
        this(host.releaseId(), minecraft, thread, names,
                "neoforge".equals(host.loader()) && ("26.3".equals(host.releaseId())
                        || "26.4".equals(host.releaseId())));
    }

    /**
     * For callers without a Host; this path never requests the replay server.
     */
    public ModernPlayback(String release, Object minecraft, ClientThread thread, NameResolver names) {
        this(release, minecraft, thread, names, false);
    }

    private ModernPlayback(String release, Object minecraft, ClientThread thread,
            NameResolver names, boolean needsReplayServer) {
        this.needsReplayServer = needsReplayServer;
        this.release = release;
        // An unlisted release throws before any field is set, so every instance has a mapped
        // protocol; for example, "26.1.1" maps to 775.
        protocol = switch (release) {
            case "1.20.1" -> 763;
            case "1.21.4" -> 769;
            case "1.21.11" -> 774;
            case "26.1", "26.1.1", "26.1.2" -> 775;
            case "26.2" -> 776;
            case "26.3" -> 777;
            case "26.4" -> 778;
            default -> throw new IllegalArgumentException("Unsupported Minecraft release " + release);
        };
        this.mc = Objects.requireNonNull(minecraft);
        this.thread = Objects.requireNonNull(thread);
        // Names are resolved against the client object's own class loader.
        bindings = new ReplayBindings(names, minecraft.getClass().getClassLoader());
    }

    public Path gameDirectory() throws Exception {
        return ((File) bindings.field("net/minecraft/client/Minecraft#gameDirectory", mc)).toPath();
    }

    private Object renderTarget() throws Exception {
        // At protocol 776 and above, which is releases 26.2 and later, the target comes from
        // GameRenderer. Earlier releases use Minecraft#getMainRenderTarget.
        return protocol >= 776
                ? bindings.call("net/minecraft/client/renderer/GameRenderer#mainRenderTarget()Lcom/mojang/blaze3d/pipeline/RenderTarget;",
                bindings.field("net/minecraft/client/Minecraft#gameRenderer", mc))
                : bindings.call("net/minecraft/client/Minecraft#getMainRenderTarget()Lcom/mojang/blaze3d/pipeline/RenderTarget;", mc);
    }

    /**
     * Requires the client thread, an active session that still owns the camera, and no projection
     * already open. The returned handle captures owned, so it only ever closes its own projection.
     */
    @Override
    public ReplayFrameCapture.Projection beginReplayProjection(int width, int height) throws Exception {
        requireThread();
        if (active == null || projection != null) throw new IllegalStateException("Replay projection unavailable");
        active.requireCamera();
        ReplayProjection owned = ReplayProjection.open(bindings, protocol, mc,
                renderTarget(), width, height);
        projection = owned;
        return new ReplayFrameCapture.Projection() {
            @Override
            public long lastRenderNanos() throws Exception {
                return owned.lastRenderNanos();
            }

            @Override
            public boolean terrainReady() throws Exception {
                return owned.terrainReady();
            }

            @Override
            public void close() {
                requireThread();
                // A handle closed twice, or closed after ModernPlayback.close already ended the
                // projection, does nothing.
                if (projection != owned) return;
                try {
                    owned.close();
                } finally {
                    // The field is cleared even if owned.close throws, so a later projection can
                    // still open.
                    projection = null;
                }
            }
        };
    }

    /**
     * Needs an active session that owns the camera. The future completes whenever readTarget's
     * readback delivers the pixels.
     */
    @Override
    public CompletableFuture<ReplayFrameCapture.Pixels> captureReplayFrame() throws Exception {
        requireThread();
        if (active == null) throw new IllegalStateException("Frame capture requires active replay playback");
        active.requireCamera();
        return readTarget(renderTarget());
    }

    /**
     * Hook registration is delegated to ShareGui, and owner supplies the instance the hooks act
     * on.
     */
    public static void shareHooks(List<HookSpec> specs, String release,
            Supplier<ModernPlayback> owner) {
        ShareGui.hooks(specs, release, owner);
    }

    private ShareGui shareGui() throws ReflectiveOperationException {
        if (shareGui == null) {
            // The gameRenderer field is read once, when the ShareGui is first built.
            shareGui = new ShareGui(bindings, protocol, bindings.field("net/minecraft/client/Minecraft#gameRenderer", mc));
        }
        return shareGui;
    }

    /** Runs a local-only draw, routed through ShareGui while a game frame is requested. */
    public void localOnly(Runnable draw) {
        if (shareGui != null && shareGui.requested()) shareGui.localOnly(draw);
        else draw.run();
    }

    /**
     * Reflective failures are wrapped in IllegalStateException. The field is reset in finally, so
     * the next request builds a fresh ShareGui.
     */
    public void releaseGameFrames() {
        if (shareGui == null) return;
        try {
            shareGui.close();
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot release Senden framebuffer", failure);
        } finally {
            shareGui = null;
        }
    }

    /**
     * Called from render hooks and does nothing without a pending request. Failures go to
     * shareGui.fail instead of propagating into the renderer.
     */
    void shareGuiStart(Object renderer) {
        if (shareGui == null || !shareGui.requested()) return;
        try {
            shareGui.start(renderer, renderTarget());
        } catch (Exception | LinkageError failure) {
            shareGui.fail(failure);
        }
    }

    /**
     * Runs even without a pending request so ShareGui can finish its pass. The render target is
     * passed only when a frame was requested, and readTarget is passed as the readback.
     */
    void shareGuiEnd(Object[] args) {
        if (shareGui == null) return;
        try {
            shareGui.end(args, shareGui.requested() ? renderTarget() : null, this::readTarget);
        } catch (Exception | LinkageError failure) {
            shareGui.fail(failure);
        }
    }

    @Override
    public CompletableFuture<ReplayFrameCapture.Pixels> captureGameFrame() throws Exception {
        requireThread();
        // Protocols 769 and below, which are releases 1.20.1 and 1.21.4, have no asynchronous
        // readback path.
        if (protocol <= 769) throw new UnsupportedOperationException("Native asynchronous readback unavailable");
        return shareGui().request();
    }

    /**
     * Resolves the NativeImage methods up front, then builds a consumer that reads the size and
     * pixels, always closes the image and completes the future. At 769 and below the screenshot
     * returns the image and the copy runs immediately; later releases pass the consumer as a
     * callback, so the future may complete later.
     */
    private CompletableFuture<ReplayFrameCapture.Pixels> readTarget(Object target) throws Exception {
        String imageType = "com/mojang/blaze3d/platform/NativeImage";
        CompletableFuture<ReplayFrameCapture.Pixels> result = new CompletableFuture<>();
        Method width = bindings.method(imageType + "#getWidth()I");
        Method height = bindings.method(imageType + "#getHeight()I");
        Method pixelsMethod = bindings.method(imageType + (protocol == 763
                ? "#getPixelsRGBA()[I"
                : "#getPixels()[I"));
        Method close = bindings.method(imageType + "#close()V");
        Consumer<Object> copy = image -> {
            try {
                ReplayFrameCapture.Pixels pixels;
                try {
                    // A cancelled future skips the copy, but the finally block still closes the
                    // image.
                    if (result.isCancelled()) return;
                    int w = (Integer) width.invoke(image);
                    int h = (Integer) height.invoke(image);
                    int[] colors = (int[]) pixelsMethod.invoke(image);
                    if (protocol == 763) {
                        for (int i = 0; i < colors.length; i++) {
                            int c = colors[i];
                            // Swaps the lowest and third bytes while keeping the other two, so
                            // 0x11223344 becomes 0x11443322.
                            colors[i] = (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >>> 16) & 0xFF);
                        }
                    }
                    pixels = new ReplayFrameCapture.Pixels(w, h, colors);
                } finally {
                    // The image is closed whether or not reading succeeded, and a failure from
                    // close itself completes the future exceptionally.
                    close.invoke(image);
                }
                // Completion happens only after the image has been closed.
                result.complete(pixels);
            } catch (Exception | LinkageError failure) {
                result.completeExceptionally(failure);
            }
        };
        String screenshot = "net/minecraft/client/Screenshot#takeScreenshot(Lcom/mojang/blaze3d/pipeline/RenderTarget;";
        if (protocol <= 769) copy.accept(bindings.call(screenshot + ")L" + imageType + ";", null, target));
        else bindings.call(screenshot + "Ljava/util/function/Consumer;)V", null, target, copy);
        return result;
    }

    private void requireThread() {
        if (!thread.isCurrent()) throw new IllegalStateException("Replay requires the client thread");
    }

    /**
     * True only when an open, joined session either owns an iteration or has its source held, the
     * level passed in is the client's current level, no connection is pending, the live
     * connection's listener is the session's own, and no singleplayer server runs. Any reflective
     * failure returns false, so ticks proceed normally.
     */
    public boolean skipHeldEntityTick(Object level) {
        try {
            return active != null
                    && !active.closing
                    && (active.ownsIterations() || active.held)
                    && active.order.joined
                    && level != null
                    && level == bindings.field("net/minecraft/client/Minecraft#level", mc)
                    && pending() == null
                    && liveListener() == active.listener()
                    && !(Boolean) bindings.call("net/minecraft/client/Minecraft#hasSingleplayerServer()Z", mc);
        } catch (Exception | LinkageError ignored) {
            return false;
        }
    }

    private Object liveListener() throws Exception {
        return bindings.call("net/minecraft/client/Minecraft#getConnection()Lnet/minecraft/client/multiplayer/ClientPacketListener;", mc);
    }

    private Object pending() throws Exception {
        return bindings.field("net/minecraft/client/Minecraft#pendingConnection", mc);
    }

    /**
     * Steps run in order: version match, thread check, disconnected-state check, return screen,
     * then the Player is created and made active, the login frame is consumed, the bootstrap is
     * installed and prefix frames are fed until join.
     */
    @Override
    public ReplayPlayback.Session open(String recordedRelease, int recordedProtocol,
            Map<String, String> properties, Iterable<ReplayPlayback.Frame> prefix) throws Exception {
        // A mismatch throws before the thread check or any state change.
        if (!release.equals(recordedRelease) || protocol != recordedProtocol) {
            throw new IOException("Recording requires Minecraft " + recordedRelease
                    + " (protocol " + recordedProtocol + ")");
        }
        requireThread();
        // Any existing session, connection, pending connection, level or singleplayer server means
        // the client is not on a disconnected menu.
        if (active != null || liveListener() != null || pending() != null
                || bindings.field("net/minecraft/client/Minecraft#level", mc) != null
                || (Boolean) bindings.call("net/minecraft/client/Minecraft#hasSingleplayerServer()Z", mc)) {
            throw new IOException("Replay requires a disconnected menu");
        }
        // Below 776 the return screen comes from Minecraft#screen; from 776 on it comes from
        // Gui#screen.
        Object menu = protocol < 776
                ? bindings.field("net/minecraft/client/Minecraft#screen", mc)
                : bindings.call("net/minecraft/client/gui/Gui#screen()Lnet/minecraft/client/gui/screens/Screen;",
                bindings.field("net/minecraft/client/Minecraft#gui", mc));
        if (menu == null) throw new IOException("Missing replay return screen");
        PacketPolicy policy = new PacketPolicy(bindings, protocol);
        // Registry supplements are accepted only when registryEncoding has exactly this value;
        // null properties allow none.
        boolean supplements = properties != null
                && "clientbound-registry-data-full-v1".equals(properties.get("registryEncoding"));
        Player player = new Player(menu, policy, supplements);
        // The Player becomes active before any frame is fed, because Player.accept rejects frames
        // for an inactive session.
        active = player;
        try {
            Iterator<ReplayPlayback.Frame> frames = prefix.iterator();
            if (!frames.hasNext()) throw new IOException("Empty replay bootstrap");
            ReplayPlayback.Frame login = frames.next();
            checkFrame(login);
            // The first frame must be a non-registry LOGIN frame.
            if (login.phase != ReplayPlayback.Phase.LOGIN || login.registry) {
                throw new IOException("Missing recorded login success");
            }
            VanillaBootstrap bootstrap = new VanillaBootstrap(player.transport, protocol, mc, menu);
            bootstrap.install(bootstrap.loginProfile(login.bytes), needsReplayServer);
            // Every frame counts its length plus a fixed 22 bytes against a 128 MiB bootstrap
            // budget, so a 1000-byte login counts as 1022.
            long prefixBytes = login.bytes.length + 22L;
            while (frames.hasNext()) {
                // A frame that follows the join is rejected, so the prefix must end exactly at the
                // join frame.
                if (player.order.joined) throw new IOException("Replay bootstrap extends beyond join");
                ReplayPlayback.Frame frame = frames.next();
                checkFrame(frame);
                prefixBytes += frame.bytes.length + 22L;
                if (prefixBytes > 128L * 1024 * 1024) {
                    throw new IOException("Replay bootstrap exceeds staging limit");
                }
                player.accept(frame);
            }
            if (!player.order.joined) throw new IOException("Missing recorded PLAY join");
            return player;
        } catch (Exception | Error failure) {
            player.abort(failure);
            throw failure;
        }
    }

    @Override
    public void close() throws Exception {
        // shareGui is closed first, then the projection, then the session. The finally block
        // clears the projection and closes the session even if an earlier close throws.
        requireThread();
        try {
            if (shareGui != null) shareGui.close();
            shareGui = null;
            if (projection != null) projection.close();
        } finally {
            projection = null;
            if (active != null) active.close();
        }
    }

    /**
     * Accepts frames from 1 byte up to 8 MiB; a null frame or null bytes is rejected.
     */
    private static void checkFrame(ReplayPlayback.Frame frame) throws IOException {
        if (frame == null || frame.bytes == null || frame.bytes.length == 0
                || frame.bytes.length > 8 * 1024 * 1024) {
            throw new IOException("Invalid replay frame length");
        }
    }

    /**
     * One replay session, holding the transport, ordering and registry staging, and acting as the
     * camera while it still owns the client connection.
     */
    private final class Player implements ReplayPlayback.Session, ReplayCamera {
        private final PlaybackCamera camera = new PlaybackCamera(bindings, mc, protocol);
        /**
         * Starts held, so skipHeldEntityTick may skip ticks from the join until sourceHeld(false).
         */
        private boolean held = true;
        private EntityIteration iteration;
        /**
         * Latches once an iteration is dropped, after which ownEntityIterations never resolves
         * again for this session.
         */
        private boolean iterationInvalidated;

        /**
         * Rechecks every condition on each call. A false result or an exception drops the
         * iteration and sets the latch.
         */
        private boolean ownsIterations() {
            if (iteration == null) return false;
            try {
                if (active == this && !closing && order.joined
                        && iterationGate.getAsBoolean() && pending() == null
                        && liveListener() == listener()
                        && !(Boolean) bindings.call(
                        "net/minecraft/client/Minecraft#hasSingleplayerServer()Z", mc)
                        && iteration.owns(bindings.field(
                        "net/minecraft/client/Minecraft#level", mc))) return true;
            } catch (Exception | LinkageError ignored) {
            }
            iteration = null;
            iterationInvalidated = true;
            return false;
        }

        @Override
        public boolean ownEntityIterations() throws Exception {
            ModernPlayback.this.requireThread();
            if (iteration != null) return ownsIterations();
            if (iterationInvalidated
                    || !supportsEntityIterationScheduling(release)
                    || active != Player.this || closing || !order.joined
                    || !iterationGate.getAsBoolean() || pending() != null
                    || liveListener() != listener()
                    || (Boolean) bindings.call(
                    "net/minecraft/client/Minecraft#hasSingleplayerServer()Z", mc)) return false;
            Object level = bindings.field("net/minecraft/client/Minecraft#level", mc);
            // An injected resolver wins. Without one, none is resolved at 776 and above, and
            // EntityIteration.resolve is used below 776.
            iteration = (iterationResolver != null ? iterationResolver.apply(level)
                    : protocol >= 776 ? Optional.<EntityIteration>empty()
                    : EntityIteration.resolve(level, bindings)).orElse(null);
            return iteration != null;
        }

        @Override
        public void tickEntities() throws Exception {
            ModernPlayback.this.requireThread();
            if (!ownsIterations()) throw new IllegalStateException(
                    "Replay entity iteration unavailable");
            try {
                iteration.run();
            } catch (Exception | LinkageError failure) {
                iteration = null;
                iterationInvalidated = true;
                throw failure;
            }
        }

        @Override
        public void sourceHeld(boolean held) {
            ModernPlayback.this.requireThread();
            // Rejected once closing starts, or once another session or no session is active.
            if (active != this || closing) {
                throw new IllegalStateException("Replay session is closed");
            }
            this.held = held;
        }

        @Override
        public void presentTimeline() throws Exception {
            ModernPlayback.this.requireThread();
            if (active != this || closing || !order.joined
                    || pending() != null || liveListener() != listener()) return;
            // Below 776 gui stays null and the screen is read and cleared through Minecraft.
            Object gui = protocol >= 776
                    ? bindings.field("net/minecraft/client/Minecraft#gui", mc) : null;
            Object screen = gui == null
                    ? bindings.field("net/minecraft/client/Minecraft#screen", mc)
                    : bindings.call("net/minecraft/client/gui/Gui#screen()Lnet/minecraft/client/gui/screens/Screen;", gui);
            String loading = protocol <= 769 ? "ReceivingLevelScreen" : "LevelLoadingScreen";
            if (screen != null && bindings.type("net/minecraft/client/gui/screens/" + loading)
                    .isInstance(screen)) {
                // The cast passes null as one argument instead of a null argument array.
                if (gui == null) bindings.call(
                        "net/minecraft/client/Minecraft#setScreen(Lnet/minecraft/client/gui/screens/Screen;)V", mc, (Object) null);
                else bindings.call("net/minecraft/client/gui/Gui#setScreen(Lnet/minecraft/client/gui/screens/Screen;)V", gui, (Object) null);
            }
        }

        /**
         * Fails when this session is inactive, closing or not yet joined, or when a pending or
         * foreign connection has replaced its listener.
         */
        private void requireCamera() throws Exception {
            ModernPlayback.this.requireThread();
            if (active != this || closing || !order.joined || pending() != null
                    || liveListener() != listener()) {
                throw new IllegalStateException("Replay no longer owns the camera");
            }
        }

        @Override
        public ReplayCamera.Pose pose() throws Exception {
            requireCamera();
            return camera.pose();
        }

        @Override
        public void applyPose(ReplayCamera.Pose pose) throws Exception {
            requireCamera();
            camera.apply(pose);
        }

        @Override
        public ReplayCamera.Pose playerPose() throws Exception {
            requireCamera();
            return camera.playerPose();
        }

        @Override
        public Map<UUID, String> players() throws Exception {
            requireCamera();
            return camera.players();
        }

        @Override
        public boolean spectate(UUID player) throws Exception {
            requireCamera();
            return camera.follow(player);
        }

        @Override
        public void hideVanillaHud(boolean hidden) throws Exception {
            requireCamera();
            camera.hideHud(hidden);
        }

        @Override
        public void restoreView() throws Exception {
            ModernPlayback.this.requireThread();
            camera.restore();
        }

        /**
         * Tracks the allowed phases and whether the join has happened.
         */
        final PlaybackOrder order = new PlaybackOrder(protocol);
        /**
         * Holds registry and configuration data until FINISH restores it.
         */
        final RegistryEpoch epoch = new RegistryEpoch(bindings, protocol);
        /**
         * Its connection carries the listener that every packet is handled by; a flag is set only
         * for protocol 763.
         */
        final EmbeddedTransport transport;
        final PacketPolicy policy;
        final Object menu;
        final boolean supplements;
        /**
         * Set once JOIN, RECONFIGURE or WORLD reached the client. close disconnects only when it
         * is true, and keeps the session active while it stays true.
         */
        boolean changedClient;
        /**
         * Ensures the transport is closed only once across repeated close calls.
         */
        boolean released;
        boolean closing;
        /**
         * Counts PLAY bytes that have not yet formed a packet, and resets whenever a packet
         * decodes.
         */
        long bundleBytes;

        Player(Object menu, PacketPolicy policy, boolean supplements) throws Exception {
            this.menu = menu;
            this.policy = policy;
            this.supplements = supplements;
            transport = new EmbeddedTransport(bindings, protocol == 763);
        }

        private Object listener() throws Exception {
            return bindings.call("net/minecraft/network/Connection#getPacketListener()Lnet/minecraft/network/PacketListener;",
                    transport.connection);
        }

        @Override
        public void accept(ReplayPlayback.Frame frame) throws Exception {
            ModernPlayback.this.requireThread();
            if (active != this || closing) throw new IllegalStateException("Replay session is closed");
            try {
                checkFrame(frame);
                order.requirePhase(frame.phase);
                if (frame.registry && (!supplements
                        || frame.phase != ReplayPlayback.Phase.CONFIGURATION)) {
                    throw new IOException("Unsupported replay registry record");
                }
                Object current = liveListener();
                if (pending() != null || (Boolean) bindings.call(
                        "net/minecraft/client/Minecraft#hasSingleplayerServer()Z", mc)
                        || (order.joined || current != null) && current != listener()) {
                    throw new IOException("Replay no longer owns the client session");
                }
                // Each frame must decode to exactly one packet.
                transport.feed(frame.bytes);
                Object packet = transport.read();
                if (packet == null) {
                    // Partial packets are staged only in PLAY after the join, up to 128 MiB; a 100
                    // MiB frame followed by a 30 MiB frame fails on the second.
                    if (frame.phase == ReplayPlayback.Phase.PLAY && order.joined) {
                        bundleBytes += frame.bytes.length;
                        if (bundleBytes > 128L * 1024 * 1024) {
                            throw new IOException("Replay bundle exceeds staging limit");
                        }
                        return;
                    }
                    throw new IOException("Incomplete replay packet");
                }
                bundleBytes = 0;
                Object extra = transport.read();
                // When a second packet appears, both are released before failing.
                if (extra != null) {
                    transport.release(extra);
                    transport.release(packet);
                    throw new IOException("Multiple packets in replay frame");
                }
                // Bundles are allowed only in PLAY after the join, and each member is delivered
                // with the bundled flag set.
                if (policy.bundle.isInstance(packet)) {
                    if (frame.phase != ReplayPlayback.Phase.PLAY || !order.joined) {
                        throw new IOException("Unexpected replay bundle");
                    }
                    for (Object member : (Iterable<?>) bindings.call("net/minecraft/network/protocol/BundlePacket#subPackets()Ljava/lang/Iterable;",
                            packet)) deliver(member, frame, true);
                } else deliver(packet, frame, false);
                // Flushes only after every packet from the frame has been delivered.
                transport.flush();
            } catch (Exception | Error failure) {
                abort(failure);
                throw failure;
            }
        }

        private void deliver(Object packet, ReplayPlayback.Frame frame, boolean bundled) throws Exception {
            // order.decoded runs before any packet reaches the client, so an out-of-order event
            // fails first.
            PlaybackOrder.Event event = policy.classify(packet,
                    frame.phase == ReplayPlayback.Phase.CONFIGURATION);
            // Registry frames must classify as REGISTRY, and bundle members may only be SKIP or
            // WORLD.
            if (frame.registry && event != PlaybackOrder.Event.REGISTRY) {
                throw new IOException("Registry supplement has wrong packet type");
            }
            if (bundled && event != PlaybackOrder.Event.SKIP && event != PlaybackOrder.Event.WORLD) {
                throw new IOException("Unexpected protocol transition inside replay bundle");
            }
            order.decoded(event);
            switch (event) {
                case REGISTRY, CONFIG_DATA -> epoch.stage(packet,
                        event == PlaybackOrder.Event.REGISTRY, frame.registry, frame.bytes.length);
                case FINISH -> {
                    // Staged registry and configuration data are handled before the finish packet
                    // itself.
                    epoch.restore(this::handle);
                    handle(packet);
                }
                case JOIN, RECONFIGURE, WORLD -> {
                    changedClient = true;
                    // The JOIN packet is replaced by what VanillaBootstrap.offlineJoin returns.
                    handle(event == PlaybackOrder.Event.JOIN
                            ? VanillaBootstrap.offlineJoin(bindings, protocol, packet) : packet);
                }
                case SKIP -> {}
                default -> throw new IOException("Unexpected replay event " + event);
            }
        }

        private void handle(Object packet) throws Exception {
            // Uses whatever listener the transport's connection holds at the moment of the call.
            bindings.call("net/minecraft/network/protocol/Packet#handle(Lnet/minecraft/network/PacketListener;)V",
                    packet, listener());
        }

        /**
         * Cleanup errors are attached to the original failure rather than replacing it.
         */
        void abort(Throwable failure) {
            try {
                close();
            } catch (Exception | Error cleanup) {
                failure.addSuppressed(cleanup);
            }
        }

        @Override
        public void close() throws Exception {
            ModernPlayback.this.requireThread();
            if (active != this) return;
            closing = true;
            iteration = null;
            try {
                camera.hideHud(false);
                camera.restore();
                // The client is disconnected back to the menu only if this session changed it,
                // nothing is pending, no singleplayer server runs, and the live connection is
                // absent or is this session's own. At 763 clearLevel is used instead of
                // disconnect.
                if (changedClient && pending() == null
                        && !(Boolean) bindings.call("net/minecraft/client/Minecraft#hasSingleplayerServer()Z", mc)) {
                    Object current = liveListener();
                    if (current == null || current == listener()) {
                        if (protocol == 763) {
                            bindings.call("net/minecraft/client/Minecraft#clearLevel(Lnet/minecraft/client/gui/screens/Screen;)V",
                                    mc, menu);
                        } else {
                            bindings.call("net/minecraft/client/Minecraft#disconnect(Lnet/minecraft/client/gui/screens/Screen;Z)V",
                                    mc, menu, false);
                        }
                        // The menu is shown through Gui at protocol 776 and above, and through
                        // Minecraft below.
                        if (protocol >= 776) {
                            bindings.call("net/minecraft/client/gui/Gui#setScreen(Lnet/minecraft/client/gui/screens/Screen;)V",
                                    bindings.field("net/minecraft/client/Minecraft#gui", mc), menu);
                        } else {
                            bindings.call("net/minecraft/client/Minecraft#setScreen(Lnet/minecraft/client/gui/screens/Screen;)V",
                                    mc, menu);
                        }
                    }
                }
                // Reached only when the steps above did not throw; otherwise changedClient stays
                // true and active is kept.
                changedClient = false;
            } finally {
                if (!released) {
                    transport.close();
                    released = true;
                }
                if (!changedClient) active = null;
            }
        }
    }
}

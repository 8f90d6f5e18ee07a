/*
 * Stand-in of the game's client: the singleton, its window, GUI, keyboard handler, texture manager,
 * level and player, and a main loop. While connect names a connection, the level is that server's,
 * else a singleplayer one. Each frame (frame(), which tests run without the script) starts on the
 * frame timer (the millisecond clock of System.nanoTime), runs queued
 * tasks, ticks (the game renderer and the level's entities too) and renders (HUD, then the open
 * screen into the GUI state, then the game renderer: world, with the level, post chain, GUI); every
 * STEP frames the loop takes the next step of a short script: enter a level, press and release a
 * key, open and close a screen, lose and regain window focus, quit. After the quit it keeps running
 * frames, so queued tasks still run until the JVM halts. tick, setLevel and renderFrame have the
 * body shapes the adapter's mandatory hooks match (one return each). The release in the stand-in's
 * version.json switches it to 26.1, which keeps the open screen on the client (screen, setScreen,
 * which sizes it), draws the HUD through Gui and has the 26.1 members beside the later ones
 * (getOverlay, getMainRenderTarget, the nested GameLoadCookie); stubs/mc261 ships these classes
 * with a 26.1 version.json. After the HUD and after the open screen it calls a mod loader's hooks
 * (LoaderHooks), which do nothing without one. For cosmetics, emotes and badges it holds the
 * signed-in user and the sign-in services (signIn signs in with an access token; the session
 * service, 26.3's and 26.4's on those releases, is a stand-in on the host the standin.sessionHost
 * setting names, this machine by default), the game directory (the standin.gameDirectory setting,
 * "." by default), the font, the entity renderers and the skin manager; reloadResourcePacks opens the selected packs anew (one return).
 */
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.UserApiService;
import com.mojang.authlib.services.MinecraftServicesSessionService;
import com.mojang.authlib.yggdrasil.YggdrasilMinecraftSessionService;
import com.mojang.authlib.yggdrasil.YggdrasilUserApiService;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.LoaderHooks;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.data.AtlasIds;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Services;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.level.GameType;

/** Stand-in: the game client. */
public class Minecraft extends BlockableEventLoop {
    /** Frames the script spends on each step; long enough for an agent to attach first. */
    private static final int STEP = Integer.getInteger("standin.stepFrames", 100);
    private static final int KEY_R = 82;
    /**
     * The release id in the stand-in's version.json; each release's members sit beside the
     * others and a class chooses between them by this id.
     */
    public static final String RELEASE = release();
    /** 26.1 keeps the open screen on the client and draws the HUD through Gui. */
    private static final boolean RELEASE_26_1 = RELEASE.equals("26.1");
    /** 26.3 and 26.4 name their render types in the renderpearl API and take text through SDL. */
    public static final boolean PEARL = RELEASE.equals("26.3") || RELEASE.equals("26.4");
    /** 26.4 draws the HUD and screens with the graphics alone. */
    private static final boolean RELEASE_26_4 = RELEASE.equals("26.4");
    private static Minecraft instance;

    public final Gui gui = new Gui();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public LocalPlayer player;
    public ClientLevel level;
    /** 26.1: the open screen. */
    public Screen screen;
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer();
    private final Thread gameThread = Thread.currentThread();
    private int fps;
    private int ticks;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    @Override
    protected Thread getRunningThread() {
        return gameThread;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public int getFps() {
        return fps;
    }

    public boolean hasSingleplayerServer() {
        return level != null && connection == null;
    }

    private void focus(boolean focused) {
        if (PEARL) {
            window.onFocus(focused);
        } else {
            window.onFocus(window.handle(), focused);
        }
    }

    /** Runs the script, calls quit once it is done, and goes on running frames. */
    public void run(Runnable quit) {
        for (int frame = 0; ; frame++) {
            int step = frame / STEP;
            if (frame % STEP == 0) {
                switch (step) {
                    case 1 -> setLevel(new ClientLevel());
                    case 2 -> keyboardHandler.keyPress(window.handle(), 1, new KeyEvent(KEY_R, 19, 0));
                    case 3 -> keyboardHandler.keyPress(window.handle(), 0, new KeyEvent(KEY_R, 19, 0));
                    case 4 -> show(new PauseScreen());
                    case 5 -> show(null);
                    case 6 -> focus(false);
                    case 7 -> focus(true);
                    case 8 -> {
                        System.out.println("[stand-in] quitting after " + ticks + " ticks");
                        quit.run();
                    }
                    default -> { }
                }
            }
            frame();
            try {
                Thread.sleep(10);
            } catch (InterruptedException interrupted) {
                return;
            }
        }
    }

    /** One frame: its start on the frame timer, queued tasks, a tick, a render. */
    public void frame() {
        deltaTracker.advanceTime(System.nanoTime() / 1_000_000L);
        runAllTasks();
        tick();
        renderFrame(true);
        fps = 20;
    }

    public void tick() {
        ticks++;
        gameRenderer.tick();
        if (level != null) level.tickEntities();
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        player = level == null ? null : new LocalPlayer(level, profile);
        if (player != null) level.addPlayer(player);
        setCameraEntity(player);
        gameMode = level == null ? null : new MultiPlayerGameMode(GameType.SURVIVAL, GameType.SURVIVAL);
    }

    /** 26.1: opens screen, telling the one open before that it was removed, at the GUI size. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** 26.1: the overlay shown over everything, kept on the GUI. */
    public Overlay getOverlay() {
        return gui.overlay();
    }

    /** The open screen: on the client for 26.1, on the GUI after it. */
    Screen openScreen() {
        return RELEASE_26_1 ? screen : gui.screen();
    }

    private void show(Screen next) {
        if (RELEASE_26_1) {
            setScreen(next);
        } else {
            gui.setScreen(next);
        }
    }

    public void renderFrame(boolean advanceGameTime) {
        float partial = deltaTracker.getGameTimeDeltaPartialTick(false);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(gameRenderer.guiRenderState(), 0, 0, partial);
        if (RELEASE_26_1) {
            gui.extractRenderState(graphics, deltaTracker);
        } else if (RELEASE_26_4) {
            gui.hud.extractRenderState(graphics);
        } else {
            gui.hud.extractRenderState(graphics, deltaTracker);
        }
        LoaderHooks.loader().hud(graphics, deltaTracker);
        if (openScreen() != null && RELEASE_26_4) {
            openScreen().extractRenderState(graphics);
        } else if (openScreen() != null) {
            openScreen().extractRenderState(graphics, 0, 0, partial);
        }
        if (openScreen() != null) LoaderHooks.loader().screenDrawn(openScreen(), graphics, 0, 0, partial);
        if (PEARL) {
            gameRenderer.render();
        } else {
            gameRenderer.render(deltaTracker, advanceGameTime);
        }
    }

    /** The release id in the stand-in's version.json. */
    private static String release() {
        try (InputStream in = Minecraft.class.getResourceAsStream("/version.json")) {
            Matcher id = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]+)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return id.find() ? id.group(1) : "";
        } catch (IOException unreadable) {
            throw new UncheckedIOException(unreadable);
        }
    }

    // Player data and info: the options, the player's profile, the server connection, the pack
    // repository, the use delay and the entity under the crosshair.
    public final Options options = new Options();
    public Entity crosshairPickEntity;
    public int rightClickDelay;
    private final GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player");
    private final PackRepository resourcePackRepository = new PackRepository();
    private volatile ServerData currentServer;
    private volatile ClientPacketListener connection;

    public GameProfile getGameProfile() {
        return profile;
    }

    /** Connects to a server through the listener; null and null leave it. */
    public void connect(ServerData server, ClientPacketListener listener) {
        currentServer = server;
        connection = listener;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    // Input, camera and hand: the mouse, the world renderer, window focus and resize (which also
    // brings the main render target to the window's framebuffer size).
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);

    public boolean isWindowActive() {
        return window.isFocused();
    }

    /** Sets the window's GUI scale from the option (0 for the largest the window allows). */
    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
        gameRenderer.resize(window.getWidth(), window.getHeight());
    }

    // Replay, motion blur and WorldEdit: the game mode and the connection being made to a server,
    // the camera entity, and disconnect.
    public MultiPlayerGameMode gameMode;
    public Connection pendingConnection;
    private volatile Entity cameraEntity;

    /** 26.1: the main render target, held by the game renderer. */
    public RenderTarget getMainRenderTarget() {
        return gameRenderer.mainRenderTarget();
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
    }

    public void disconnect(Screen screen, boolean keepResourcePacks) {
        disconnect(screen, keepResourcePacks, true);
    }

    /** Closes the connections, leaves the server and the level and shows the screen. */
    public void disconnect(Screen screen, boolean keepResourcePacks, boolean stopSound) {
        if (connection != null) connection.getConnection().disconnect();
        if (pendingConnection != null) pendingConnection.disconnect();
        pendingConnection = null;
        connect(null, null);
        gameMode = null;
        cameraEntity = null;
        setLevel(null);
        show(screen);
    }

    // Visual render hooks: the level extractor, the particles, the resources of the selected packs
    // and the atlases and shaders made from them. reloadResourcePacks reloads them at once.
    public final LevelExtractor levelExtractor = new LevelExtractor();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    private final AtlasManager atlasManager = new AtlasManager();
    private final ShaderManager shaderManager = new ShaderManager();

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public CompletableFuture<Void> reloadResourcePacks() {
        return RELEASE_26_1 ? reloadResourcePacks(false, (GameLoadCookie) null)
                : reloadResourcePacks(false, (net.minecraft.client.GameLoadCookie) null);
    }

    public synchronized CompletableFuture<Void> reloadResourcePacks(boolean recovery,
            net.minecraft.client.GameLoadCookie cookie) {
        return reload();
    }

    /** 26.1: the loading run's cookie is the client's own type. */
    public synchronized CompletableFuture<Void> reloadResourcePacks(boolean recovery, GameLoadCookie cookie) {
        return reload();
    }

    /** 26.1: a loading run. */
    public static final class GameLoadCookie {
        private GameLoadCookie() {
        }
    }

    private CompletableFuture<Void> reload() {
        reloadStateTracker.startReload();
        resourceManager.createReload(resourcePackRepository.openAllSelected());
        atlasManager.reload(resourceManager);
        reloadStateTracker.finishReload();
        return CompletableFuture.completedFuture(null);
    }

    // Cosmetics, emotes and badges; chat, HUD and screens: the user and sign-in services, game
    // directory, font, entity renderers, sounds, the chat listener and the state of resource reloads
    // (reloadResourcePacks starts and finishes one).
    public final Font font = new Font();
    public final File gameDirectory = new File(System.getProperty("standin.gameDirectory", "."));
    public volatile UserApiService userApiService = UserApiService.OFFLINE;
    private volatile User user = new User(profile.name(), profile.id(), "");
    private final String sessionHost = System.getProperty("standin.sessionHost", "http://127.0.0.1");
    private final Services services = new Services(PEARL ? new MinecraftServicesSessionService(sessionHost)
            : new YggdrasilMinecraftSessionService(sessionHost));
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final SoundManager soundManager = new SoundManager(options);
    private final ChatListener chatListener = new ChatListener(this);
    private final ResourceLoadStateTracker reloadStateTracker = new ResourceLoadStateTracker();
    private final SkinManager skinManager = new SkinManager(gameDirectory.toPath().resolve("assets/skins"));

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public User getUser() {
        return user;
    }

    /** Signs the player in with an access token. */
    public void signIn(String accessToken) {
        user = new User(profile.name(), profile.id(), accessToken);
        userApiService = new YggdrasilUserApiService();
    }

    public Services services() {
        return services;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    // World and entities: the level's renderer, the crosshair's hit (attacks and item uses go
    // through the game mode at it), the singleplayer server, whose world is saves/world, and the
    // GUI atlas with the HUD's hearts.
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public volatile HitResult hitResult;
    private final IntegratedServer singleplayerServer = new IntegratedServer(Path.of("saves", "world"));

    {
        TextureAtlas gui = new TextureAtlas(TextureAtlas.LOCATION_GUI);
        gui.upload(List.of(Identifier.withDefaultNamespace("hud/heart/container"),
                Identifier.withDefaultNamespace("hud/heart/full"), Identifier.withDefaultNamespace("hud/heart/half")));
        textureManager.register(TextureAtlas.LOCATION_GUI, gui);
        if (RELEASE_26_4) atlasManager.add(AtlasIds.GUI, gui);
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ChatListener getChatListener() {
        return chatListener;
    }

    public IntegratedServer getSingleplayerServer() {
        return hasSingleplayerServer() ? singleplayerServer : null;
    }

    /** Attacks the entity the crosshair hits, through the game mode. */
    public void startAttack() {
        if (player != null && gameMode != null && hitResult instanceof EntityHitResult hit) gameMode.attack(player, hit.getEntity());
    }

    /** Uses the item in the main hand, through the game mode. */
    public void startUseItem() {
        if (player != null && gameMode != null) gameMode.useItem(player, InteractionHand.MAIN_HAND);
    }
}

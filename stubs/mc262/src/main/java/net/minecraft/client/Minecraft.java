/*
 * Stand-in of the game's client: the singleton, its window, GUI, keyboard handler, texture
 * manager, level and player, and a main loop. While connect names a server, the level is that
 * server's, else a singleplayer one. Each frame (frame(), which tests run without the
 * script) runs queued tasks, ticks and renders (HUD, then the open screen); every STEP frames the
 * loop takes the next step of a short script:
 * enter a level, press and release a key, open and close a screen, quit. After the quit it keeps
 * running frames, so queued tasks still run until the JVM halts. tick, setLevel and renderFrame
 * have the body shapes the adapter's mandatory hooks match (one return each).
 */
package net.minecraft.client;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.UserApiService;
import com.mojang.authlib.yggdrasil.YggdrasilMinecraftSessionService;
import com.mojang.authlib.yggdrasil.YggdrasilUserApiService;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.Services;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.entity.Entity;

/** Stand-in: the game client. */
public class Minecraft extends BlockableEventLoop {
    /** Frames the script spends on each step; long enough for an agent to attach first. */
    private static final int STEP = Integer.getInteger("standin.stepFrames", 100);
    private static final int KEY_R = 82;
    private static Minecraft instance;

    public final Gui gui = new Gui();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public LocalPlayer player;
    public ClientLevel level;
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final DeltaTracker deltaTracker = DeltaTracker.ONE;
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
        return level != null && currentServer == null;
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
                    case 4 -> gui.setScreen(new PauseScreen());
                    case 5 -> gui.setScreen(null);
                    case 6 -> {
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

    /** One frame: queued tasks, a tick, a render. */
    public void frame() {
        runAllTasks();
        tick();
        renderFrame(true);
        fps = 20;
    }

    public void tick() {
        ticks++;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        player = level == null ? null : new LocalPlayer(level, profile);
        if (player != null) level.addPlayer(player);
    }

    public void renderFrame(boolean advanceGameTime) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        gui.hud.extractRenderState(graphics, deltaTracker);
        if (gui.screen() != null) {
            gui.screen().extractRenderState(graphics, 0, 0, deltaTracker.getGameTimeDeltaPartialTick(false));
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

    // Input, camera and hand: the mouse, the world renderer, window focus and resize.
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);

    public boolean isWindowActive() {
        return window.isFocused();
    }

    /** Sets the window's GUI scale from the option (0 for the largest the window allows). */
    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
    }

    // Cosmetics, emotes and badges: the user and sign-in services, game directory, font, camera
    // entity, entity renderers and resources.
    public final Font font = new Font();
    public final File gameDirectory = new File(System.getProperty("standin.gameDirectory", "."));
    public volatile UserApiService userApiService = UserApiService.OFFLINE;
    private volatile User user = new User(profile.name(), profile.id(), "");
    private final Services services =
            new Services(new YggdrasilMinecraftSessionService(System.getProperty("standin.sessionHost", "http://127.0.0.1")));
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private volatile Entity cameraEntity;
    private volatile ResourceManager resourceManager = new MultiPackResourceManager(List.of());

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

    public Entity getCameraEntity() {
        return cameraEntity == null ? player : cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public CompletableFuture<Void> reloadResourcePacks() {
        return reloadResourcePacks(false, null);
    }

    public CompletableFuture<Void> reloadResourcePacks(boolean recovery, GameLoadCookie cookie) {
        resourceManager = new MultiPackResourceManager(resourcePackRepository.openAllSelected());
        return CompletableFuture.completedFuture(null);
    }
}

/*
 * Stand-in of the 1.21.4 game's client: the singleton, its options, window, GUI, font, keyboard
 * handler, texture manager, level, player, open screen (which setScreen initialises) and the server
 * played on with its play listener (connect; a level without one is singleplayer), and a main loop.
 * Each frame (frame(), which tests run without the script) runs queued tasks, ticks and renders
 * (HUD, a mod loader's hooks after it (LoaderHooks), then the open screen); every STEP frames the
 * loop takes the next step of a short script: enter a level, press and release a key, open and
 * close a screen, lose and regain window focus, quit. After the quit it keeps running frames, so queued tasks still run until the JVM halts.
 * tick, updateLevelInEngines (which setLevel calls) and setWindowActive have the body shapes the
 * adapter's mandatory hooks match (one return each).
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.LoaderHooks;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;

/** Stand-in: the game client. */
public class Minecraft extends BlockableEventLoop {
    /** Frames the script spends on each step; long enough for an agent to attach first. */
    private static final int STEP = Integer.getInteger("standin.stepFrames", 100);
    private static final int KEY_R = 82;
    private static Minecraft instance;

    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private ClientPacketListener connection;
    private ServerData currentServer;
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final DeltaTracker deltaTracker = DeltaTracker.ONE;
    private final Thread gameThread = Thread.currentThread();
    /** The level the renderers draw. */
    private ClientLevel levelInEngines;
    private boolean windowActive = true;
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

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** Plays the level on server through listener; null, null for a singleplayer level. */
    public void connect(ServerData server, ClientPacketListener listener) {
        currentServer = server;
        connection = listener;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public void setWindowActive(boolean active) {
        windowActive = active;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Runs the script, calls quit once it is done, and goes on running frames. */
    public void run(Runnable quit) {
        for (int frame = 0; ; frame++) {
            if (frame % STEP == 0) {
                switch (frame / STEP) {
                    case 1 -> setLevel(new ClientLevel(Level.OVERWORLD));
                    case 2 -> keyboardHandler.keyPress(window.getWindow(), KEY_R, 19, 1, 0);
                    case 3 -> keyboardHandler.keyPress(window.getWindow(), KEY_R, 19, 0, 0);
                    case 4 -> setScreen(new PauseScreen());
                    case 5 -> setScreen(null);
                    case 6 -> setWindowActive(false);
                    case 7 -> setWindowActive(true);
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

    /** One frame: queued tasks, a tick, a render. */
    public void frame() {
        runAllTasks();
        tick();
        render();
        fps = 20;
    }

    public void tick() {
        ticks++;
    }

    public void setLevel(ClientLevel level) {
        updateLevelInEngines(level);
        this.level = level;
        player = level == null ? null : new LocalPlayer("Player");
    }

    public void updateLevelInEngines(ClientLevel level) {
        levelInEngines = level;
    }

    private void render() {
        GuiGraphics graphics = new GuiGraphics();
        gui.render(graphics, deltaTracker);
        LoaderHooks.loader().hud(graphics, deltaTracker);
        if (screen != null) screen.render(graphics, 0, 0, deltaTracker.getGameTimeDeltaPartialTick(false));
    }
}

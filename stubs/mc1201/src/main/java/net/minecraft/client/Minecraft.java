/*
 * Stand-in of the 1.20.1 game's client: the singleton, its options, window, GUI, font, keyboard
 * handler, texture manager, level, player and open screen, the signed-in user's name and the server
 * played on (while connect names a connection, the level is that server's, else a singleplayer
 * one), and a main loop. Each frame (frame(), which tests run without the script) runs queued
 * tasks, ticks and renders (HUD, then the open screen) into a new GuiGraphics, kept in graphics
 * until the next frame; every STEP frames the loop takes the next step of a short script: enter a
 * level, press and release a key, open and close a screen, lose and regain window focus, leave the
 * level, quit. After the quit it keeps running frames, so queued tasks still run until the JVM
 * halts. tick, setLevel, clearLevel and setWindowActive have the body shapes the adapter's
 * mandatory hooks match (one return each).
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.thread.BlockableEventLoop;

/** Stand-in: the game client. */
public class Minecraft extends BlockableEventLoop {
    /** Frames the script spends on each step; long enough for an agent to attach first. */
    private static final int STEP = Integer.getInteger("standin.stepFrames", 100);
    private static final int KEY_R = 82;
    private static Minecraft instance;

    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    /** The GUI graphics of the frame being drawn, or of the last one between frames. */
    public volatile GuiGraphics graphics;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    /** The signed-in user's name, which the player takes. */
    public String userName = "Player";
    private volatile ServerData currentServer;
    private volatile ClientPacketListener connection;
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final Thread gameThread = Thread.currentThread();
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

    /** Plays on server through listener; nulls for none. */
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
                    case 1 -> setLevel(new ClientLevel(new ResourceKey<>(new ResourceLocation("minecraft", "overworld"))));
                    case 2 -> keyboardHandler.keyPress(window.getWindow(), KEY_R, 19, 1, 0);
                    case 3 -> keyboardHandler.keyPress(window.getWindow(), KEY_R, 19, 0, 0);
                    case 4 -> setScreen(new PauseScreen());
                    case 5 -> setScreen(null);
                    case 6 -> setWindowActive(false);
                    case 7 -> setWindowActive(true);
                    case 8 -> clearLevel(null);
                    case 9 -> {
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

    /** One frame: the queued tasks, a tick, and the HUD and open screen drawn. */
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
        this.level = level;
        player = new LocalPlayer(userName);
    }

    public void clearLevel(Screen next) {
        if (connection != null) connection.getConnection().disconnect();
        connect(null, null);
        level = null;
        player = null;
        setScreen(next);
    }

    private void render() {
        GuiGraphics graphics = new GuiGraphics();
        this.graphics = graphics;
        gui.render(graphics, 1.0f);
        if (screen != null) screen.render(graphics, 0, 0, 1.0f);
    }
}

/*
 * Stand-in of the 1.8.9 game's client (MCP names): the singleton and the parts of the client the
 * core reads (screen, display size, HUD, player, world, settings, session, renderers, the
 * client-thread task queue) and a main loop. Each frame runs the queued tasks, a tick (runTick:
 * the open screen's input or the mouse and keyboard events, then the world, the received packets
 * and the texture animations; the shapes the tick, keyboard, mouse and wheel hook sites match) and
 * the frame (EntityRenderer.updateCameraAndRender), then ends the frame: the stand-in's GL11 gives
 * back what was drawn, and Main prints what changed. There is no window: Input marks LWJGL's
 * keyboard and mouse created and fills their event buffers, and Script plays the player's part,
 * one step every STEP frames. As in the real client, the constructor sets the singleton first and
 * startGame, run before the loop, makes the HUD and the rest later (after a pause standing for the
 * game's loading). The quit asks the JVM to exit from another thread
 * and the frames go on, so shutdown hooks can still hand tasks to the client thread until the JVM
 * halts. The real addScheduledTask returns Guava's ListenableFuture; only the parameters are
 * bound, so a Future stands in for it.
 */
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiIngameMenu;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.gui.inventory.GuiContainerCreative;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.main.Input;
import net.minecraft.client.main.Main;
import net.minecraft.client.main.Script;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.particle.EffectRenderer;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.SimpleReloadableResourceManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.resources.ResourcePackRepository;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.network.NetworkManager;
import net.minecraft.util.MouseHelper;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.ScreenShotHelper;
import net.minecraft.util.Session;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/** Stand-in: the game client. */
public class Minecraft {
    /** Frames the script spends on each step. */
    private static final int STEP = Integer.getInteger("standin.stepFrames", 30);
    private static Minecraft theMinecraft;

    public GuiScreen currentScreen;
    public int displayWidth = 854;
    public int displayHeight = 480;
    public GuiIngame ingameGUI;
    public EntityPlayerSP thePlayer;
    public WorldClient theWorld;
    public PlayerControllerMP playerController;
    public final GameSettings gameSettings;
    public MovingObjectPosition objectMouseOver;
    public EffectRenderer effectRenderer;
    public Session session = new Session("Steve");
    public EntityRenderer entityRenderer;
    public RenderGlobal renderGlobal;
    public ItemRenderer itemRenderer;
    public FontRenderer fontRendererObj;
    public final MouseHelper mouseHelper = new MouseHelper();
    public LoadingScreenRenderer loadingScreen;
    public final File mcDataDir;
    public final Framebuffer framebufferMc = new Framebuffer(854, 480);
    public boolean inGameHasFocus;
    /** The connection to the server, set while connecting (before the player exists). */
    public NetworkManager myNetworkManager;
    public final ResourcePackRepository resourcePackRepository = new ResourcePackRepository();
    private final IResourceManager mcResourceManager = new SimpleReloadableResourceManager();
    private final TextureManager renderEngine = new TextureManager(mcResourceManager);
    private final RenderManager renderManager = new RenderManager();
    private final SoundHandler soundHandler = new SoundHandler();
    private RenderItem renderItem;
    private TextureMap textureMapBlocks;
    private final String launchedVersion;
    private final Queue<FutureTask<Object>> scheduledTasks = new ConcurrentLinkedQueue<>();
    private final Thread mcThread = Thread.currentThread();
    private int ticks;

    public Minecraft(String version) {
        launchedVersion = version;
        mcDataDir = new File(System.getProperty("user.home"), ".minecraft");
        gameSettings = new GameSettings(this, mcDataDir);
        theMinecraft = this;
    }

    /** The window, then, after the game's loading, the renderers, the HUD and the title screen. */
    private void startGame() throws Exception {
        Input.create();
        Thread.sleep(500);
        fontRendererObj = new FontRenderer();
        renderItem = new RenderItem(renderEngine);
        itemRenderer = new ItemRenderer(this);
        renderManager.setRenderers(renderItem);
        textureMapBlocks = new TextureMap();
        textureMapBlocks.loadTextureAtlas(null);
        entityRenderer = new EntityRenderer(this);
        renderGlobal = new RenderGlobal(this);
        effectRenderer = new EffectRenderer();
        ingameGUI = new GuiIngame(this);
        loadingScreen = new LoadingScreenRenderer(this);
        displayGuiScreen(new GuiMainMenu());
    }

    public static Minecraft getMinecraft() {
        return theMinecraft;
    }

    /** The version the game was launched as. */
    public String getVersion() {
        return launchedVersion;
    }

    public Session getSession() {
        return session;
    }

    public IResourceManager getResourceManager() {
        return mcResourceManager;
    }

    public TextureManager getTextureManager() {
        return renderEngine;
    }

    public RenderManager getRenderManager() {
        return renderManager;
    }

    public RenderItem getRenderItem() {
        return renderItem;
    }

    public SoundHandler getSoundHandler() {
        return soundHandler;
    }

    public TextureMap getTextureMapBlocks() {
        return textureMapBlocks;
    }

    public NetHandlerPlayClient getNetHandler() {
        return myNetworkManager == null ? null : (NetHandlerPlayClient) myNetworkManager.getNetHandler();
    }

    public static long getSystemTime() {
        return System.nanoTime() / 1000000L;
    }

    /** Runs task on the client thread: at once when called there, otherwise with the next frame. */
    public Future<Object> addScheduledTask(Runnable task) {
        FutureTask<Object> future = new FutureTask<>(task, null);
        if (Thread.currentThread() == mcThread) {
            future.run();
        } else {
            scheduledTasks.add(future);
        }
        return future;
    }

    /** Closes the open screen and shows screen (the title screen when null and no world is loaded). */
    public void displayGuiScreen(GuiScreen screen) {
        if (screen == null && theWorld == null) {
            screen = new GuiMainMenu();
        }
        GuiScreen old = currentScreen;
        if (old != null) {
            Main.report("screen closed: " + old.getClass().getName());
            old.onGuiClosed();
        }
        currentScreen = screen;
        if (screen != null) {
            ScaledResolution resolution = new ScaledResolution(this);
            int width = resolution.getScaledWidth();
            int height = resolution.getScaledHeight();
            screen.setWorldAndResolution(this, width, height);
            inGameHasFocus = false;
            Main.report("screen opened: " + screen.getClass().getName());
        } else {
            mouseHelper.grabMouseCursor();
            inGameHasFocus = true;
        }
    }

    /** Runs the script, asks for the quit once it is done, and goes on running frames. */
    public void run(Runnable quit) throws Exception {
        startGame();
        Script script = new Script(this, quit);
        for (int frame = 1; ; frame++) {
            if (frame % STEP == 0) {
                script.next();
            }
            runGameLoop();
            Thread.sleep(10);
        }
    }

    private void runGameLoop() {
        for (FutureTask<Object> task; (task = scheduledTasks.poll()) != null; ) {
            task.run();
        }
        runTick();
        GL11.glViewport(0, 0, displayWidth, displayHeight);
        entityRenderer.updateCameraAndRender(1.0F, System.nanoTime());
        updateDisplay();
    }

    /** Ends a frame: what it drew is printed where it changed. */
    public void updateDisplay() {
        Main.draws(GL11.endFrame());
    }

    public void runTick() {
        if (currentScreen != null) {
            try {
                currentScreen.handleInput();
            } catch (IOException failure) {
                throw new IllegalStateException(failure);
            }
        } else {
            while (Mouse.next()) {
                int button = Mouse.getEventButton();
                if (Mouse.getEventButtonState()) {
                    if (button == 0) {
                        clickMouse();
                    } else if (button == 1) {
                        rightClickMouse();
                    } else if (button == 2) {
                        middleClickMouse();
                    }
                }
                int wheel = Mouse.getEventDWheel();
                if (wheel != 0 && thePlayer != null) {
                    thePlayer.inventory.changeCurrentItem(wheel);
                }
            }
            while (Keyboard.next()) {
                if (Keyboard.getEventKeyState()) {
                    pressed(Keyboard.getEventKey());
                }
                dispatchKeypresses();
            }
        }
        if (theWorld != null) {
            entityRenderer.updateRenderer();
            long time = theWorld.getTotalWorldTime();
            theWorld.tick();
            Main.show("world time", theWorld.getTotalWorldTime() != time ? "running" : "held");
            effectRenderer.updateEffects();
            textureMapBlocks.updateAnimations();
        }
        if (myNetworkManager != null) {
            myNetworkManager.processReceivedPackets();
        }
        ticks++;
    }

    /** The game's keys in the world. */
    private void pressed(int key) {
        if (thePlayer == null) {
            return;
        }
        switch (key) {
            case Keyboard.KEY_ESCAPE -> displayGuiScreen(new GuiIngameMenu());
            case Keyboard.KEY_T -> displayGuiScreen(new GuiChat());
            case Keyboard.KEY_E -> displayGuiScreen(playerController.isInCreativeMode()
                    ? new GuiContainerCreative(thePlayer) : new GuiInventory(thePlayer));
            case Keyboard.KEY_F3 -> gameSettings.showDebugInfo = !gameSettings.showDebugInfo;
            case Keyboard.KEY_F5 -> gameSettings.thirdPersonView = (gameSettings.thirdPersonView + 1) % 3;
            default -> { }
        }
    }

    /** Keys that act anywhere: F2 takes a screenshot. */
    public void dispatchKeypresses() {
        if (Keyboard.getEventKeyState() && Keyboard.getEventKey() == Keyboard.KEY_F2) {
            ingameGUI.getChatGUI().printChatMessage(ScreenShotHelper.saveScreenshot(mcDataDir, null,
                    displayWidth, displayHeight, framebufferMc));
        }
    }

    /** A left click: the entity under the crosshair is attacked. */
    private void clickMouse() {
        thePlayer.swingItem();
        if (objectMouseOver != null && objectMouseOver.entityHit != null) {
            playerController.attackEntity(thePlayer, objectMouseOver.entityHit);
        }
    }

    /** A right click: the held item is used. */
    private void rightClickMouse() {
        if (thePlayer.getHeldItem() != null) {
            playerController.sendUseItem(thePlayer, theWorld, thePlayer.getHeldItem());
        }
    }

    /** A middle click: the block under the crosshair is picked. */
    public void middleClickMouse() {
        if (objectMouseOver != null && objectMouseOver.getBlockPos() != null) {
            Main.show("picked block", objectMouseOver.getBlockPos());
        }
    }

    /** Resource packs changed: the textures are loaded again. */
    public void refreshResources() {
        textureMapBlocks.loadTextureAtlas(null);
        Main.show("resources reloaded", resourcePackRepository.getRepositoryEntries().size() + " packs");
    }

    /** Leaves the world (and the server), back to the title screen. */
    public void loadWorld(WorldClient world) {
        theWorld = world;
        if (world == null) {
            thePlayer = null;
            myNetworkManager = null;
            displayGuiScreen(null);
        }
    }

    /** The game closes: the options are saved; then the JVM is asked to exit. */
    public void shutdownMinecraftApplet() {
        gameSettings.saveOptions();
        Main.report("quitting after " + ticks + " ticks");
    }
}

/*
 * Stand-in of the 1.8.9 game's client (MCP names): the singleton, its current screen, display size,
 * HUD and client-thread task queue, and a main loop. There is no window here, so createDisplay plays
 * the window's part for the keyboard: it marks LWJGL's Keyboard created and gives it an event buffer
 * that pressKey fills, so Keyboard.next, getEventKey, getEventKeyState and isKeyDown work on real
 * LWJGL state. As in the real client, the constructor sets the singleton first and startGame, run
 * before the loop, makes the HUD later (after a pause standing for the game's loading). The loop
 * runs a short script, one step every STEP frames: press and release Right Shift,
 * open the pause menu, close it, quit. Each frame runs the queued tasks, a tick (runTick: the
 * keyboard events, then one return; the shapes the required tick and keyboard hook sites match) and
 * the HUD (GuiIngame.renderGameOverlay); screens are not drawn, since there is no GL. The quit asks
 * the JVM to exit from another thread and the frames go on, so shutdown hooks can still hand tasks
 * to the client thread until the JVM halts. The real addScheduledTask returns Guava's
 * ListenableFuture; only the parameters are bound, so a Future stands in for it.
 */
package net.minecraft.client;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiIngameMenu;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.main.Main;
import org.lwjgl.input.Keyboard;

/** Stand-in: the game client. */
public class Minecraft {
    /** Frames the script spends on each step; long enough for an agent to start first. */
    private static final int STEP = Integer.getInteger("standin.stepFrames", 100);
    /** LWJGL's keyboard event: key (int), state (byte), character (int), nanos (long), repeat (byte). */
    private static final int EVENT_SIZE = 18;
    private static Minecraft theMinecraft;

    public GuiScreen currentScreen;
    public int displayWidth = 854;
    public int displayHeight = 480;
    public GuiIngame ingameGUI;
    private final String launchedVersion;
    private final Queue<FutureTask<Object>> scheduledTasks = new ConcurrentLinkedQueue<>();
    private final Thread mcThread = Thread.currentThread();
    private ByteBuffer keyEvents;
    private int ticks;

    public Minecraft(String version) {
        theMinecraft = this;
        launchedVersion = version;
    }

    public static Minecraft getMinecraft() {
        return theMinecraft;
    }

    /** The version the game was launched as. */
    public String getVersion() {
        return launchedVersion;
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

    /** Closes the open screen and shows screen (none when null). */
    public void displayGuiScreen(GuiScreen screen) {
        if (currentScreen != null) {
            Main.report("screen closed: " + currentScreen.getClass().getName());
            currentScreen.onGuiClosed();
        }
        currentScreen = screen;
        if (screen != null) {
            Main.report("screen opened: " + screen.getClass().getName());
        }
    }

    /** Runs the script, asks for the quit once it is done, and goes on running frames. */
    public void run(Runnable quit) throws Exception {
        startGame();
        for (int frame = 1; ; frame++) {
            if (frame % STEP == 0) {
                switch (frame / STEP) {
                    case 1 -> pressKey(Keyboard.KEY_RSHIFT);
                    case 2 -> displayGuiScreen(new GuiIngameMenu());
                    case 3 -> displayGuiScreen(null);
                    case 4 -> {
                        Main.report("quitting after " + ticks + " ticks");
                        quit.run();
                    }
                    default -> { }
                }
            }
            runGameLoop();
            Thread.sleep(10);
        }
    }

    /** The window, then, after the game's loading, the HUD. */
    private void startGame() throws Exception {
        createDisplay();
        Thread.sleep(500);
        ingameGUI = new GuiIngame(this);
    }

    private void runGameLoop() throws Exception {
        for (FutureTask<Object> task; (task = scheduledTasks.poll()) != null; ) {
            task.run();
        }
        runTick();
        ingameGUI.renderGameOverlay(1.0F);
    }

    public void runTick() {
        while (Keyboard.next()) {
            // the game's key bindings are left out
        }
        ticks++;
    }

    /** In place of Display.create: LWJGL's Keyboard is marked created, with an empty event buffer. */
    private void createDisplay() throws ReflectiveOperationException {
        keyEvents = ByteBuffer.allocate(EVENT_SIZE * 16);
        keyEvents.flip();
        keyboard("readBuffer").set(null, keyEvents);
        keyboard("created").setBoolean(null, true);
    }

    /** Queues a press and a release of key, as the window would on the next poll. */
    private void pressKey(int key) {
        Main.report("key pressed: " + Keyboard.getKeyName(key));
        keyEvents.compact();
        for (boolean down : new boolean[] {true, false}) {
            keyEvents.putInt(key).put((byte) (down ? 1 : 0)).putInt(0).putLong(System.nanoTime()).put((byte) 0);
        }
        keyEvents.flip();
    }

    private static Field keyboard(String name) throws NoSuchFieldException {
        Field field = Keyboard.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

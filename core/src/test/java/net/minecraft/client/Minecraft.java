/*
 * Test fake of the 1.8.9 client (MCP names): runTick reads the keyboard's events, the shape the
 * required tick and keyboard sites match (GameTransformerTest), and the members GameAccessImpl and
 * a replay playback bind (ReplayPlaybackTest): the singleton, screen, display size, task queue,
 * session, world and loadWorld.
 */
package net.minecraft.client;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.util.Session;
import org.lwjgl.input.Keyboard;

public class Minecraft {
    private static Minecraft theMinecraft;
    public GuiScreen currentScreen;
    public int displayWidth = 854;
    public int displayHeight = 480;
    public WorldClient theWorld;

    public Minecraft() {
        theMinecraft = this;
    }

    public static Minecraft getMinecraft() {
        return theMinecraft;
    }

    public void runTick() {
        while (Keyboard.next()) {
            Thread.onSpinWait();
        }
    }

    public void displayGuiScreen(GuiScreen screen) {
        currentScreen = screen;
    }

    public Future<Object> addScheduledTask(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }

    public Session getSession() {
        return new Session("Player");
    }

    public void loadWorld(WorldClient world) {
        theWorld = world;
    }
}

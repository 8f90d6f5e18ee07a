/*
 * Stand-in of the game's entry point: creates the client and runs its loop. Once the loop has
 * played its script, the JVM is asked to exit from another thread while the loop goes on running
 * frames and queued tasks until the JVM halts, as when the game is closed from outside; shutdown
 * hooks can then still hand work to the client thread.
 */
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;

/** Stand-in: starts the client. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        Thread.currentThread().setName("Render thread");
        Minecraft minecraft = new Minecraft();
        minecraft.run(() -> new Thread(() -> System.exit(0), "Quit").start());
    }
}

/*
 * Test fake of the 1.8.9 client for GameTransformerTest: runTick reads the keyboard's events, the
 * shape the required tick and keyboard sites match (it reads no mouse events).
 */
package net.minecraft.client;

import org.lwjgl.input.Keyboard;

public class Minecraft {
    public void runTick() {
        while (Keyboard.next()) {
            Thread.onSpinWait();
        }
    }
}

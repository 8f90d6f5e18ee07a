/*
 * Stand-in of the game's options: whether the HUD is hidden (F1), and the key mappings the Controls
 * screen lists (a few of the game's own, on their default keys).
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in: the game options. */
public class Options {
    public boolean hideGui;
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87,
            "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32,
            "key.categories.movement");
    public final KeyMapping keyChat = new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 84,
            "key.categories.multiplayer");
    public KeyMapping[] keyMappings = {keyUp, keyJump, keyChat};
}

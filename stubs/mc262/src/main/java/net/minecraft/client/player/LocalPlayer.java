/*
 * Stand-in of the game's local player: present while a level is loaded, in that level, with the
 * keyboard input that reads the movement keys of the client's options.
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** Stand-in: the local player. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    // Replay: what a join tells of the local player.
    private volatile boolean showDeathScreen = true;
    private volatile boolean doLimitedCrafting;

    public boolean shouldShowDeathScreen() {
        return showDeathScreen;
    }

    public boolean getDoLimitedCrafting() {
        return doLimitedCrafting;
    }

    // Input, camera and hand: the movement keys.
    public final KeyboardInput input = new KeyboardInput(Minecraft.getInstance().options);
}

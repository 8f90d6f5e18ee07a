/*
 * Stand-in of the game's local player: present while a level is loaded, in that level, with the
 * keyboard input that reads the movement keys of the client's options, and the system messages
 * shown to it, kept in order.
 */
package net.minecraft.client.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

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

    // World and entities: the system messages shown to the player.
    public final List<Component> systemMessages = new CopyOnWriteArrayList<>();

    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }
}

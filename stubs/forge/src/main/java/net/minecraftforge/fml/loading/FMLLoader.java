/*
 * Stand-in of Forge's loader: its presence tells the start the game runs under Forge, and its main
 * is the launcher, which runs the game's Main. Forge's events are posted by the game classes it
 * patches (in this stand-in, the boss bar overlay and the screenshots), so it installs no hooks.
 */
package net.minecraftforge.fml.loading;

import net.minecraft.client.main.Main;

/** Stand-in: Forge's launcher. */
public final class FMLLoader {
    private FMLLoader() {
    }

    public static void main(String[] args) {
        Main.main(args);
    }
}

/*
 * Stand-in of Forge's loader: its presence tells the start the game runs under Forge, and its main
 * is the launcher, which installs the game's loader hooks (Hooks: a tooltip is drawn with its item)
 * and runs the game's Main. Forge's other events are posted by the game classes it patches (in this
 * stand-in, the boss bar overlay and the screenshots).
 */
package net.minecraftforge.fml.loading;

import net.minecraft.client.main.LoaderHooks;
import net.minecraft.client.main.Main;

/** Stand-in: Forge's launcher. */
public final class FMLLoader {
    private FMLLoader() {
    }

    public static void main(String[] args) {
        LoaderHooks.install(new Hooks());
        Main.main(args);
    }

    /** The game's loader hooks under Forge. */
    public static final class Hooks extends LoaderHooks {
        @Override
        public boolean tooltipsWithItem() {
            return true;
        }
    }
}

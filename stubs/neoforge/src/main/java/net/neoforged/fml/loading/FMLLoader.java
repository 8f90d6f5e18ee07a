/*
 * Stand-in of NeoForge's loader: its presence tells the start the game runs under NeoForge, and its
 * main is the launcher. It installs the game's loader hooks (LoaderHooks), which post the HUD event
 * (RenderGuiEvent.Post) on NeoForge's bus after each HUD draw and draw a tooltip with its item,
 * and then runs the game's Main. Its other hooks keep the game's defaults: a boss bar row is drawn
 * and a screen takes a wheel turn unless a listener cancels it, and no listener here does.
 */
package net.neoforged.fml.loading;

import net.minecraft.client.main.LoaderHooks;
import net.minecraft.client.main.Main;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Stand-in: NeoForge's launcher. */
public final class FMLLoader {
    private FMLLoader() {
    }

    public static void main(String[] args) {
        LoaderHooks.install(new LoaderHooks() {
            @Override
            public void hud(Object graphics, Object deltaTracker) {
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, deltaTracker));
            }

            @Override
            public boolean tooltipsWithItem() {
                return true;
            }
        });
        Main.main(args);
    }
}

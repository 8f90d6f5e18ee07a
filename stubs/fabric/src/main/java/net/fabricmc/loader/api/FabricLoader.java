/*
 * Stand-in of the Fabric loader: its presence tells the start the game runs under Fabric, it holds
 * the mapping resolver and the ids of the loaded mods (none at first; a script or test adds them),
 * and its main is the launcher. That installs the game's loader hooks (ApiHooks), which hand the
 * Fabric API's events to their listeners where the game posts them: each registered HUD element
 * draws after the HUD, AFTER_INIT hears each screen that opens, and a screen's afterExtract event
 * hears it drawn; then it runs the game's Main.
 */
package net.fabricmc.loader.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.LoaderHooks;
import net.minecraft.client.main.Main;

/** Stand-in: the Fabric loader. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    public final MappingResolver mappings = new MappingResolver();
    public final Set<String> mods = ConcurrentHashMap.newKeySet();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public MappingResolver getMappingResolver() {
        return mappings;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public static void main(String[] args) {
        LoaderHooks.install(new ApiHooks());
        Main.main(args);
    }

    /** The game's loader hooks, handing the Fabric API's events to their listeners. */
    public static final class ApiHooks extends LoaderHooks {
        @Override
        public void hud(Object graphics, Object deltaTracker) {
            for (HudElement element : HudElementRegistry.elements()) {
                element.extractRenderState((GuiGraphicsExtractor) graphics, (DeltaTracker) deltaTracker);
            }
        }

        @Override
        public void screenOpened(Object client, Object screen, int width, int height) {
            for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) {
                listener.afterInit((Minecraft) client, (Screen) screen, width, height);
            }
        }

        @Override
        public void screenDrawn(Object screen, Object graphics, int mouseX, int mouseY, float partialTick) {
            for (ScreenEvents.AfterExtract listener : ScreenEvents.afterExtract((Screen) screen).listeners()) {
                listener.afterExtract((Screen) screen, (GuiGraphicsExtractor) graphics, mouseX, mouseY, partialTick);
            }
        }
    }
}

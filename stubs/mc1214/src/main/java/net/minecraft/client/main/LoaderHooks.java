/*
 * Not a class of the game: the stand-in's hold for a mod loader, as in the 26.2 stand-in, with the
 * one point this release's stand-in posts at: after the HUD. A loader stand-in's launcher installs
 * its hooks before it runs Main; without a loader they do nothing and the game runs vanilla.
 */
package net.minecraft.client.main;

/** Stand-in: the points where a mod loader's events are posted; none without a loader. */
public class LoaderHooks {
    private static volatile LoaderHooks installed = new LoaderHooks();

    /** The loader's hooks, or these that do nothing. */
    public static LoaderHooks loader() {
        return installed;
    }

    /** Called by a loader stand-in's launcher before the game starts. */
    public static void install(LoaderHooks hooks) {
        installed = hooks;
    }

    /** After the HUD has been drawn into graphics. */
    public void hud(Object graphics, Object deltaTracker) {
    }
}

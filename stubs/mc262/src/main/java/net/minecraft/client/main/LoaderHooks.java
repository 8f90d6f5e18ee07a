/*
 * Not a class of the game: the stand-in's hold for a mod loader. A loader patches the game so that
 * its code posts the loader's events; here a loader stand-in's launcher installs its hooks before
 * it runs Main, and the stand-in's classes call them where the loader's patched game posts: after
 * the HUD, when a screen opens, after a screen is drawn, before a boss bar row is drawn, before a
 * screen takes a wheel turn; and they tell which of the game's methods a loader's patched game
 * calls in place of the game's own (the tooltip draw with the item under Forge and NeoForge). The
 * arguments are the game's objects, untyped, so that one loader stand-in serves each release's
 * copy of this class. Without a loader the hooks do nothing and the game runs vanilla.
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

    /** After screen has been opened on client, laid out at width by height. */
    public void screenOpened(Object client, Object screen, int width, int height) {
    }

    /** After the open screen has been drawn into graphics. */
    public void screenDrawn(Object screen, Object graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Before a boss bar row is drawn: whether the loader's row event was cancelled. */
    public boolean bossRowCancelled(Object graphics, Object bossEvent, int x, int y) {
        return false;
    }

    /** Whether the loader's patched game draws a tooltip with the item it shows (Forge's and NeoForge's do). */
    public boolean tooltipsWithItem() {
        return false;
    }

    /**
     * Before the open screen takes a wheel turn: whether the loader's pre-event was cancelled, which
     * no listener here does. Static and named as Forge's and NeoForge's own.
     */
    public static boolean onScreenMouseScrollPre(Object screen, double amount) {
        return false;
    }
}

/*
 * GUI scales chosen by the caller, one for the HUD (no screen open) and one for screens. bind adds
 * two hooks: "gui-scale" (GUI_SCALE) runs each time the game has set the window's GUI scale and,
 * when the caller's scale for the moment differs, sets that one instead (capped at the largest
 * scale the window allows); "gui-scale-screen" runs as a screen is about to open or close, notes
 * which it is and, when the two scales differ, has the game resize so the new screen is laid out
 * at its scale. setScales stores the pair on the client thread and resizes; 0 leaves that case to
 * the game, so setScales(0, 0) restores the game's scale.
 */
package neutron.adapter.common.visual;

import java.lang.invoke.MethodHandle;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.spi.ClientThread;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.G2mGuiScale;

/** HUD and screen GUI scale over the game's window. */
public final class ModernGuiScale implements G2mGuiScale {
    static final String HOOK = "gui-scale", SCREEN_HOOK = "gui-scale-screen";
    private static final String MC = "net/minecraft/client/Minecraft#";
    private static final String WINDOW = "com/mojang/blaze3d/platform/Window";

    private final Object minecraft;
    private final ClientThread clientThread;
    private final MethodHandle setScale, maximum, resize;
    /** Written on the client thread only, like the hooks that read them. */
    private int hud, screens;
    private boolean screenOpen;

    private ModernGuiScale(MemberBindings bindings, Object minecraft, ClientThread clientThread, boolean guiScreen) {
        this.minecraft = minecraft;
        this.clientThread = clientThread;
        setScale = bindings.bind(WINDOW + "#setGuiScale(I)V", MemberBindings.Kind.VIRTUAL);
        maximum = bindings.bind(WINDOW + "#calculateScale(IZ)I", MemberBindings.Kind.VIRTUAL);
        resize = bindings.bind(MC + "resizeDisplay()V", MemberBindings.Kind.VIRTUAL);
        // The screen open at bind time; from then on the screen hook keeps track.
        Object owner = guiScreen ? MemberBindings.call(bindings.bind(MC + "gui", MemberBindings.Kind.GET), minecraft)
                : minecraft;
        screenOpen = MemberBindings.call(bindings.bind((guiScreen ? "net/minecraft/client/gui/Gui#" : MC) + "screen",
                MemberBindings.Kind.GET), owner) != null;
    }

    /**
     * Adds the two hooks to specs; returns null, with the reason logged, when a member cannot be
     * bound. From 26.2 on the GUI, not the client, owns the screen.
     */
    public static ModernGuiScale bind(Host host, MemberBindings bindings, Object minecraft, ClientThread clientThread,
            List<HookSpec> specs) {
        String release = host.releaseId();
        boolean guiScreen = release.equals("26.2") || release.equals("26.3") || release.equals("26.4");
        try {
            ModernGuiScale scale = new ModernGuiScale(bindings, minecraft, clientThread, guiScreen);
            specs.add(new HookSpec(HOOK, WINDOW + "#setGuiScale(I)V", HookSpec.Site.GUI_SCALE, 1,
                    List.of(HookSpec.RECEIVER, 0), false,
                    (events, arguments) -> scale.applied(arguments[0], (int) arguments[1])));
            specs.add(new HookSpec(SCREEN_HOOK, (guiScreen ? "net/minecraft/client/gui/Gui#" : MC)
                    + "setScreen(Lnet/minecraft/client/gui/screens/Screen;)V", HookSpec.Site.ENTRY, 1,
                    List.of(0), false, (events, arguments) -> scale.opening(arguments[0] != null)));
            return scale;
        } catch (UnresolvedSymbolException failure) {
            host.log("GUI scale unavailable", failure);
            return null;
        }
    }

    /** True when both hooks are active. */
    public boolean available(HookInstaller hooks) {
        return hooks.active(HOOK) && hooks.active(SCREEN_HOOK);
    }

    @Override
    public void setScales(int hud, int screens) {
        Runnable apply = () -> {
            this.hud = hud;
            this.screens = screens;
            MemberBindings.call(resize, minecraft);
        };
        if (clientThread.isCurrent()) apply.run();
        else clientThread.submit(apply);
    }

    /**
     * The game set scale; setting the wanted one runs this again with it, which then stops. For
     * example a wanted 6 on a window allowing 4 sets 4.
     */
    private void applied(Object window, int scale) {
        int wanted = screenOpen ? screens : hud;
        if (wanted <= 0) return;
        int capped = Math.min(wanted, (int) MemberBindings.call(maximum, window, 0, false));
        if (capped != scale) MemberBindings.call(setScale, window, capped);
    }

    private void opening(boolean open) {
        boolean changed = open != screenOpen;
        screenOpen = open;
        if (changed && hud != screens) MemberBindings.call(resize, minecraft);
    }
}

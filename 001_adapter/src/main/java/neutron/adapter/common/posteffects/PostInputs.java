/*
 * Reads the open screen, whether the GUI is hidden, and the local player's health through member
 * handles resolved once, up front. bind is the only way to get an instance: the private
 * constructor resolves every class and handle and builds suppliers over them, so an unresolved
 * member fails before any instance exists. The release id picks one of two lookup paths for the
 * screen and hidden flag, while the health and spectator handles are common to both. Callers read
 * screen(), classify it with kind(), and poll healthFraction().
 */
package neutron.adapter.common.posteffects;

import java.lang.invoke.MethodHandle;
import java.util.Set;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.WorldPostInputs;

/** Explicit Minecraft bindings for the neutral Java post-effect inputs.
 * <p>Open screen, HUD visibility, and local player health are read through
 * bound members.  An unresolved member disables the whole bundle rather
 * than gating a feature on a missing input. */
public final class PostInputs implements WorldPostInputs {
    /**
     * Supplies the local player, or null when there is none; healthFraction reports no value for
     * null.
     */
    private final Supplier<Object> player;
    private final Supplier<Object> current;
    private final Supplier<Boolean> hidden;
    private final Class<?> inventory, creative, chat, pause, container;
    private final MethodHandle health, maximum, spectator;

    /** Resolves every member or returns {@code null} (feature off, logged). */
    public static PostInputs bind(
            Host h, MemberBindings b, Object client, Supplier<Object> player) {
        try {
            // Any UnresolvedSymbolException from resolving a type or handle lands here, so a null
            // return means no partly bound instance was kept.
            return new PostInputs(h.releaseId(), b, client, player);
        } catch (UnresolvedSymbolException missing) {
            h.log("World post inputs unavailable", missing);
            return null;
        }
    }

    private PostInputs(String release, MemberBindings b, Object client,
            Supplier<Object> player) {
        this.player = player;
        String mc = "net/minecraft/client/Minecraft#";
        String gui = "net/minecraft/client/gui/";
        String screens = gui + "screens/";
        inventory = b.type(screens + "inventory/InventoryScreen");
        creative = b.type(screens + "inventory/CreativeModeInventoryScreen");
        container = b.type(screens + "inventory/AbstractContainerScreen");
        chat = b.type(screens + "ChatScreen");
        pause = b.type(screens + "PauseScreen");
        // For the three listed release ids the screen and hidden flag sit behind the client's gui
        // object; every other release reads them directly from the client and its options.
        if (Set.of("26.2", "26.3", "26.4").contains(release)) {
            MethodHandle root = b.bind(mc + "gui", MemberBindings.Kind.GET);
            MethodHandle screen = b.bind(gui + "Gui#screen()L" + screens
                    + "Screen;", MemberBindings.Kind.VIRTUAL);
            // The handle chain is walked again on every get, so the result is the screen open at
            // call time, not at bind time.
            current = () -> MemberBindings.call(screen,
                    MemberBindings.call(root, client));
            MethodHandle hud = b.bind(gui + "Gui#hud",
                    MemberBindings.Kind.GET);
            MethodHandle invisible = b.bind(gui + "Hud#isHidden()Z",
                    MemberBindings.Kind.VIRTUAL);
            hidden = () -> (Boolean) MemberBindings.call(invisible,
                    MemberBindings.call(hud, MemberBindings.call(root, client)));
        } else {
            MethodHandle screen = b.bind(mc + "screen",
                    MemberBindings.Kind.GET);
            current = () -> MemberBindings.call(screen, client);
            MethodHandle options = b.bind(mc + "options",
                    MemberBindings.Kind.GET);
            MethodHandle invisible = b.bind(
                    "net/minecraft/client/Options#hideGui",
                    MemberBindings.Kind.GET);
            hidden = () -> (Boolean) MemberBindings.call(invisible,
                    MemberBindings.call(options, client));
        }
        health = b.bind("net/minecraft/world/entity/LivingEntity#getHealth()F",
                MemberBindings.Kind.VIRTUAL);
        maximum = b.bind("net/minecraft/world/entity/LivingEntity#getMaxHealth()F",
                MemberBindings.Kind.VIRTUAL);
        spectator = b.bind("net/minecraft/world/entity/Entity#isSpectator()Z",
                MemberBindings.Kind.VIRTUAL);
    }

    @Override public Object screen() { return current.get(); }

    @Override
    public Menu kind(Object screen) {
        // Inventory and creative are tested before the container type, so a screen matching both
        // maps to INVENTORY; a null screen matches nothing and yields OTHER.
        if (inventory.isInstance(screen) || creative.isInstance(screen)) {
            return Menu.INVENTORY;
        }
        if (chat.isInstance(screen)) return Menu.CHAT;
        if (pause.isInstance(screen)) return Menu.PAUSE;
        return container.isInstance(screen) ? Menu.CONTAINER : Menu.OTHER;
    }

    @Override
    public float healthFraction() {
        Object p = player.get();
        // NaN means no reading: a missing player, a hidden GUI or a spectator all return before
        // the health handles are called.
        if (p == null || hidden.get()
                || (Boolean) MemberBindings.call(spectator, p)) {
            return Float.NaN;
        }
        float max = (Float) MemberBindings.call(maximum, p);
        // A non-positive maximum also gives NaN instead of dividing by it; for example, health 10
        // and maximum 20 give 0.5.
        return max > 0f ? (Float) MemberBindings.call(health, p) / max
                : Float.NaN;
    }
}

/*
 * Hides Hypixel system messages a filter accepts and hands the rest to an announcement listener.
 * The hook is a gate at entry of the chat listener's system message handler (see SidebarPatch): it
 * gets {null, message, overlay}, acts only in a level while connected to a hypixel.net server,
 * and hides a message by leaving Boolean.TRUE. Overlay (action bar) messages are not announced.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.HypixelAnnouncements;
import neutron.spi.port.HypixelMessages;

/** Hypixel system chat filter and announcements. */
public final class ModernHypixelChat implements HypixelMessages, HypixelAnnouncements {
    private final Object minecraft;
    private final Supplier<Object> level;
    private final MethodHandle server, address, text;
    private volatile Predicate<String> filter;
    private volatile Consumer<String> announcements;

    private ModernHypixelChat(MemberBindings b, Object minecraft, Supplier<Object> level) {
        this.minecraft = minecraft;
        this.level = level;
        server = b.bind("net/minecraft/client/Minecraft#getCurrentServer()"
                + "Lnet/minecraft/client/multiplayer/ServerData;", MemberBindings.Kind.VIRTUAL);
        address = b.bind("net/minecraft/client/multiplayer/ServerData#ip", MemberBindings.Kind.GET);
        text = b.bind("net/minecraft/network/chat/Component#getString()Ljava/lang/String;",
                MemberBindings.Kind.VIRTUAL);
    }

    /** Adds the system chat gate; null, with nothing added, when a member can't be resolved. */
    public static ModernHypixelChat bind(Host host, MemberBindings members, Object minecraft,
            Supplier<Object> level, List<HookSpec> specs) {
        try {
            var chat = new ModernHypixelChat(members, minecraft, level);
            specs.add(new HookSpec(SidebarPatch.SYSTEM_CHAT, "net/minecraft/client/multiplayer/chat/ChatListener"
                    + "#handleSystemMessage(Lnet/minecraft/network/chat/Component;Z)V", HookSpec.Site.SYSTEM_CHAT,
                    1, List.of(), false, (events, args) -> chat.message(args)));
            return chat;
        } catch (UnresolvedSymbolException unavailable) {
            host.log("Hypixel chat unavailable", unavailable);
            return null;
        }
    }

    @Override
    public void filter(Predicate<String> filter) {
        this.filter = filter;
    }

    @Override
    public void listen(Consumer<String> announcements) {
        this.announcements = announcements;
    }

    private void message(Object[] args) {
        var hide = filter;
        var listener = announcements;
        if (hide == null && listener == null || args[1] == null || level.get() == null || !onHypixel()) return;
        var message = (String) MemberBindings.call(text, args[1]);
        if (listener != null && !(Boolean) args[2]) listener.accept(message);
        if (hide != null && hide.test(message)) args[0] = Boolean.TRUE;
    }

    private boolean onHypixel() {
        var current = MemberBindings.call(server, minecraft);
        var ip = current == null ? null : (String) MemberBindings.call(address, current);
        return ip != null && ip.toLowerCase(Locale.ROOT).contains("hypixel.net");
    }
}

/*
 * Tells a listener the plain text of every message the chat component receives, player chat and
 * system messages alike. The hook sits at entry of the component's full addMessage (the form with
 * signature and tag every message passes through), in whichever form the release's names hold.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.IncomingChat;

/** Incoming chat feed. */
public final class ModernIncomingChat implements IncomingChat {
    public static final String EVENT = "incoming-chat";
    private static final String ADD = "net/minecraft/client/gui/components/ChatComponent#addMessage("
            + "Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;";

    private final MethodHandle text;
    private volatile Listener listener;

    private ModernIncomingChat(MethodHandle text) {
        this.text = text;
    }

    /** Adds the message hook; null, with nothing added, when the release has no such method. */
    public static ModernIncomingChat bind(Host host, NameResolver names, MemberBindings members,
            List<HookSpec> specs) {
        try {
            String add = null;
            for (var tail : List.of("Lnet/minecraft/client/GuiMessageTag;)V",
                    "Lnet/minecraft/client/multiplayer/chat/GuiMessageSource;"
                            + "Lnet/minecraft/client/multiplayer/chat/GuiMessageTag;)V")) {
                if (names.has(ADD + tail)) {
                    add = ADD + tail;
                    break;
                }
            }
            if (add == null) throw new UnresolvedSymbolException(ADD + "...)V", host.releaseId(), names.namespace());
            var chat = new ModernIncomingChat(members.bind(
                    "net/minecraft/network/chat/Component#getString()Ljava/lang/String;", MemberBindings.Kind.VIRTUAL));
            specs.add(new HookSpec(EVENT, add, HookSpec.Site.ENTRY, 1, List.of(0), false,
                    (events, args) -> chat.received(args[0])));
            return chat;
        } catch (UnresolvedSymbolException unavailable) {
            host.log("Incoming chat unavailable", unavailable);
            return null;
        }
    }

    @Override
    public void listen(Listener listener) {
        this.listener = listener;
    }

    public boolean available(HookInstaller hooks) {
        return hooks.active(EVENT);
    }

    private void received(Object message) {
        var current = listener;
        if (current != null && message != null) current.received((String) MemberBindings.call(text, message));
    }
}

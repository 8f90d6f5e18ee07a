/*
 * Chat output for the local player, as the chat box sends what is typed into it: surrounding
 * whitespace is dropped, a text starting with a slash goes to the server as a command (without
 * the slash), anything else as a chat message, both through the client's connection. Blank text,
 * and any text while the client has no connection, sends nothing.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;

import neutron.spi.port.ChatOutput;

/** Sends chat messages and commands through the client's connection. */
public final class ChatOutputPort implements ChatOutput {
    private static final String LISTENER = "net/minecraft/client/multiplayer/ClientPacketListener";

    private final Object client;
    private final MethodHandle connection;
    private final MethodHandle chat;
    private final MethodHandle command;

    private ChatOutputPort(MemberBindings bindings, Object client) {
        this.client = client;
        connection = bindings.bind("net/minecraft/client/Minecraft#getConnection()L" + LISTENER + ";",
                MemberBindings.Kind.VIRTUAL);
        chat = bindings.bind(LISTENER + "#sendChat(Ljava/lang/String;)V", MemberBindings.Kind.VIRTUAL);
        command = bindings.bind(LISTENER + "#sendCommand(Ljava/lang/String;)V", MemberBindings.Kind.VIRTUAL);
    }

    /** Binds the connection's chat and command senders of this client. */
    public static ChatOutputPort bind(MemberBindings bindings, Object client) {
        return new ChatOutputPort(bindings, client);
    }

    @Override
    public void send(String text) {
        String typed = text.strip();
        Object listener = MemberBindings.call(connection, client);
        if (typed.isEmpty() || listener == null) return;
        if (typed.startsWith("/")) MemberBindings.call(command, listener, typed.substring(1));
        else MemberBindings.call(chat, listener, typed);
    }
}

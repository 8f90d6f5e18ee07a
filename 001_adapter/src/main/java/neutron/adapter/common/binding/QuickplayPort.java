/*
 * Quickplay: joins games by sending the server's join command (such as "play bedwars_eight_one")
 * through the client's connection. join is refused, answering false, outside a world and, for a
 * port built server-only, in singleplayer; otherwise the command is queued for the client thread
 * and join answers true. The queued command is dropped when the level it was asked in is no
 * longer the current one by the time it runs, so it never reaches another server.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.util.function.Supplier;

import neutron.spi.ClientThread;
import neutron.spi.GameAccess;
import neutron.spi.port.QuickplayAccess;

/** Sends join commands to the connected server on the client thread. */
public final class QuickplayPort implements QuickplayAccess {
    private static final String LISTENER = "net/minecraft/client/multiplayer/ClientPacketListener";

    private final Object client;
    private final GameAccess game;
    private final ClientThread thread;
    private final Supplier<Object> level;
    private final boolean serverOnly;
    private final MethodHandle connection;
    private final MethodHandle command;

    public QuickplayPort(MemberBindings bindings, Object client, GameAccess game, ClientThread thread,
            Supplier<Object> level, boolean serverOnly) {
        this.client = client;
        this.game = game;
        this.thread = thread;
        this.level = level;
        this.serverOnly = serverOnly;
        connection = bindings.bind("net/minecraft/client/Minecraft#getConnection()L" + LISTENER + ";",
                MemberBindings.Kind.VIRTUAL);
        command = bindings.bind(LISTENER + "#sendCommand(Ljava/lang/String;)V", MemberBindings.Kind.VIRTUAL);
    }

    @Override
    public boolean join(String joinCommand) {
        String text = joinCommand.startsWith("/") ? joinCommand.substring(1) : joinCommand;
        Object asked = level.get();
        if (asked == null || !game.isInWorld() || serverOnly && game.isSingleplayer()) return false;
        thread.submit(() -> {
            Object listener = level.get() == asked ? MemberBindings.call(connection, client) : null;
            if (listener != null) MemberBindings.call(command, listener, text);
        });
        return true;
    }
}

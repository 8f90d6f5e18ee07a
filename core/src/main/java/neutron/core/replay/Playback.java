/*
 * Plays a recording back into a world of its own. It opens a connection that reaches no server
 * (the game's NetworkManager without a channel) with the game's play handler on it,
 * NetHandlerPlayClient, and hands that handler the recorded server packets, decoded as the game
 * decodes them, once their time has come: the first of them, the join, makes the world and the
 * player, the rest fill and move it. The packets the client itself sent were recorded too; they go
 * nowhere and are left out. A recording that does not start with the join (one begun inside a
 * world) cannot be played. stop unloads the world. All of it runs on the client thread.
 */
package neutron.core.replay;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import neutron.core.mapping.Mappings;

/** One recording being played back. */
public final class Playback {
    private static final String NET = "net/minecraft/network/";
    private static final String STATE = NET + "EnumConnectionState";
    private static final String DIRECTION = NET + "EnumPacketDirection";
    private static final String PACKET = NET + "Packet";

    private final String name;
    private final List<Recording.Packet> packets;
    private final Object minecraft;
    private final Method unload;
    private final Object play;
    private final Object clientbound;
    private final Method decode;
    private final Method read;
    private final Method process;
    private final Constructor<?> buffer;
    private final Method wrap;
    private final Object handler;
    private final long start = System.currentTimeMillis();
    private int next;

    /**
     * Opens the connection for the recording called name, from screen (where the handler goes
     * back to when the connection fails), with player as the local player's name.
     */
    public Playback(Mappings names, Object minecraft, Object screen, String player, String name,
                    List<Recording.Packet> packets) throws ReflectiveOperationException {
        this.name = name;
        this.packets = packets;
        this.minecraft = minecraft;
        ClassLoader loader = minecraft.getClass().getClassLoader();
        Class<?> client = names.type("net/minecraft/client/Minecraft", loader);
        unload = names.method(client, "net/minecraft/client/Minecraft", "loadWorld",
                "(Lnet/minecraft/client/multiplayer/WorldClient;)V");
        Class<?> state = names.type(STATE, loader);
        Class<?> direction = names.type(DIRECTION, loader);
        play = constant(state, "PLAY");
        clientbound = constant(direction, "CLIENTBOUND");
        decode = names.method(state, STATE, "getPacket", "(L" + DIRECTION + ";I)L" + PACKET + ";");
        Class<?> packet = names.type(PACKET, loader);
        read = names.method(packet, PACKET, "readPacketData", "(L" + NET + "PacketBuffer;)V");
        process = names.method(packet, PACKET, "processPacket", "(L" + NET + "INetHandler;)V");
        buffer = names.type(NET + "PacketBuffer", loader).getConstructor(Class.forName("io.netty.buffer.ByteBuf",
                false, loader));
        wrap = Class.forName("io.netty.buffer.Unpooled", true, loader).getMethod("wrappedBuffer", byte[].class);
        Recording.Packet join = packets.stream().filter(p -> !p.outbound()).findFirst().orElse(null);
        if (join == null || !names.type(NET + "play/server/S01PacketJoinGame", loader).isInstance(decode(join))) {
            throw new IllegalArgumentException(name + " does not start with joining a world");
        }
        Object connection = names.type(NET + "NetworkManager", loader).getConstructor(direction)
                .newInstance(clientbound);
        Class<?> profile = Class.forName("com.mojang.authlib.GameProfile", false, loader);
        handler = names.type("net/minecraft/client/network/NetHandlerPlayClient", loader)
                .getConstructor(client, names.type("net/minecraft/client/gui/GuiScreen", loader),
                        connection.getClass(), profile)
                .newInstance(minecraft, screen, connection, profile.getConstructor(UUID.class, String.class)
                        .newInstance(UUID.nameUUIDFromBytes(("OfflinePlayer:" + player)
                                .getBytes(StandardCharsets.UTF_8)), player));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object constant(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    /** The recording's name. */
    public String name() {
        return name;
    }

    /** How far the playback is, in milliseconds. */
    public long elapsed() {
        return Math.min(System.currentTimeMillis() - start, length());
    }

    /** How long the recording runs, in milliseconds. */
    public long length() {
        return packets.isEmpty() ? 0 : packets.get(packets.size() - 1).time();
    }

    /** Hands the handler every recorded server packet whose time has come. */
    public void frame() {
        long now = System.currentTimeMillis() - start;
        while (next < packets.size() && packets.get(next).time() <= now) {
            Recording.Packet packet = packets.get(next++);
            if (!packet.outbound()) {
                Mappings.call(process, decode(packet), handler);
            }
        }
    }

    private Object decode(Recording.Packet packet) {
        Object decoded = Mappings.call(decode, play, clientbound, packet.id());
        try {
            Mappings.call(read, decoded, buffer.newInstance(Mappings.call(wrap, null, (Object) packet.bytes())));
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
        return decoded;
    }

    /** Ends the playback: the world it made is unloaded. */
    public void stop() {
        Mappings.call(unload, minecraft, (Object) null);
    }
}

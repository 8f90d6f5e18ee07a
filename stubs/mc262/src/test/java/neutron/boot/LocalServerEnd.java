/*
 * The server end of a stand-in connection, for the replay, frame capture, motion blur and CUI feed
 * tests: a netty local server on an address inside this JVM that accepts the stand-in client and
 * writes packets to it, one frame each, in the stand-in's wire form of a protocol. join connects the client on the client thread (after a
 * disconnect) and plays login, a configuration with one registry, the join, the view centre and one
 * chunk, then waits until the client has the level and the chunk.
 */
package neutron.boot;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.mojang.authlib.GameProfile;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.DefaultEventLoopGroup;
import io.netty.channel.local.LocalAddress;
import io.netty.channel.local.LocalServerChannel;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistrySynchronization;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.ProtocolInfo;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ClientboundRegistryDataPacket;
import net.minecraft.network.protocol.configuration.ConfigurationProtocols;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket;
import net.minecraft.network.protocol.game.CommonPlayerSpawnInfo;
import net.minecraft.network.protocol.game.GameProtocols;
import net.minecraft.network.protocol.login.ClientboundLoginFinishedPacket;
import net.minecraft.network.protocol.login.LoginProtocols;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** A local server end that plays packets to the stand-in client. */
final class LocalServerEnd implements AutoCloseable {
    static final GameProfile PROFILE = new GameProfile(UUID.fromString("00000000-0000-0000-0000-00000000a6a6"), "Tester");
    static final ResourceKey<?> DIMENSION_TYPES = Registries.DIMENSION_TYPE;
    private static final AtomicInteger ADDRESSES = new AtomicInteger();

    private final DefaultEventLoopGroup group = new DefaultEventLoopGroup(1);
    private final CompletableFuture<Channel> client = new CompletableFuture<>();
    private final LocalAddress address = new LocalAddress("standin-server-" + ADDRESSES.incrementAndGet());
    private final Channel server;
    /** The client's connection. */
    Connection connection;

    private LocalServerEnd() throws InterruptedException {
        server = new ServerBootstrap().group(group).channel(LocalServerChannel.class)
                .childHandler(new ChannelInitializer<>() {
                    @Override
                    protected void initChannel(Channel channel) {
                        client.complete(channel);
                    }
                }).bind(address).sync().channel();
    }

    static LocalServerEnd join(StandInGame game) throws Exception {
        LocalServerEnd end = new LocalServerEnd();
        end.connection = game.onClient(() -> {
            game.minecraft.disconnect(new PauseScreen(), false);
            Connection connection = Connection.connectToLocalServer(end.address);
            connection.setupInboundProtocol(LoginProtocols.CLIENTBOUND,
                    new ClientHandshakePacketListenerImpl(connection, game.minecraft));
            game.minecraft.pendingConnection = connection;
            return connection;
        });
        end.send(LoginProtocols.CLIENTBOUND, new ClientboundLoginFinishedPacket(PROFILE, UUID.randomUUID()));
        end.send(ConfigurationProtocols.CLIENTBOUND, registry());
        end.send(ConfigurationProtocols.CLIENTBOUND, ClientboundFinishConfigurationPacket.INSTANCE);
        end.send(GameProtocols.CLIENTBOUND, joinLevel());
        end.send(GameProtocols.CLIENTBOUND, new ClientboundSetChunkCacheCenterPacket(0, 0));
        end.send(GameProtocols.CLIENTBOUND, new ClientboundLevelChunkWithLightPacket(0, 0));
        await(game, () -> game.minecraft.level != null && game.minecraft.level.getChunkSource().getChunk(0, 0) != null);
        return end;
    }

    static ClientboundRegistryDataPacket registry() {
        return new ClientboundRegistryDataPacket(DIMENSION_TYPES, List.of(new RegistrySynchronization.PackedRegistryEntry(
                new Identifier("minecraft", "overworld"), Optional.of("{height:384}"))));
    }

    static ClientboundLoginPacket joinLevel() {
        return new ClientboundLoginPacket(7, false, Set.of(Level.OVERWORLD), 20, 4, 8, false, true, false,
                new CommonPlayerSpawnInfo(new Holder.Reference<>(ResourceKey.create(DIMENSION_TYPES,
                        Identifier.withDefaultNamespace("overworld")), null), Level.OVERWORLD, 42, GameType.CREATIVE, (GameType) null,
                        false, false, Optional.empty(), 0, 63), false, false);
    }

    /** The packet as the protocol's codec writes it. */
    static byte[] encode(ProtocolInfo protocol, Packet<?> packet) {
        ByteBuf buffer = Unpooled.buffer();
        try {
            protocol.codec().encode(buffer, packet);
            return ByteBufUtil.getBytes(buffer);
        } finally {
            buffer.release();
        }
    }

    static Packet<?> decode(ProtocolInfo protocol, byte[] bytes) {
        return protocol.codec().decode(Unpooled.wrappedBuffer(bytes));
    }

    /** Writes the packet as one frame: its length, then its bytes. */
    void send(ProtocolInfo protocol, Packet<?> packet) throws Exception {
        byte[] bytes = encode(protocol, packet);
        ByteBuf frame = Unpooled.buffer();
        new FriendlyByteBuf(frame).writeVarInt(bytes.length).writeBytes(bytes);
        client.get(10, TimeUnit.SECONDS).writeAndFlush(frame).sync();
    }

    /** Waits, frame by frame, until the condition holds on the client thread. */
    static void await(StandInGame game, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int frame = 0; !game.onClient(condition); frame++) {
            if (frame == 2000) throw new AssertionError("the stand-in client did not get there");
            game.frames(1);
        }
    }

    /** Closes the client's channel from this end, then the server. */
    @Override
    public void close() {
        Channel accepted = client.getNow(null);
        if (accepted != null) accepted.close().syncUninterruptibly();
        if (connection != null) connection.channel().closeFuture().syncUninterruptibly();
        server.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }
}

/*
 * Stand-in of the 1.8.9 game's connection: a netty handler at the end of the channel's pipeline
 * (after the packet decoder and encoder). channelRead0 keeps the packets received for the client
 * thread, processReceivedPackets hands them to the handler, sendPacket writes one out.
 * createNetworkManagerAndConnect opens the channel through an anonymous ChannelInitializer (the
 * initChannel the connection site patches); the stand-in's server lives in this JVM, so the
 * channel is a netty local channel to the address Server names for the host and port.
 */
package net.minecraft.network;

import java.net.InetAddress;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.local.LocalChannel;
import io.netty.channel.local.LocalEventLoopGroup;
import net.minecraft.client.main.Server;
import net.minecraft.util.MessageDeserializer;
import net.minecraft.util.MessageSerializer;

/** Stand-in: the client's connection to a server. */
public class NetworkManager extends SimpleChannelInboundHandler<Packet> {
    private static final LocalEventLoopGroup CLIENT_GROUP = new LocalEventLoopGroup(1);
    private final EnumPacketDirection direction;
    private final Queue<Packet> receivedPackets = new ConcurrentLinkedQueue<>();
    private volatile Channel channel;
    private INetHandler packetListener;
    private boolean isEncrypted;

    public NetworkManager(EnumPacketDirection packetDirection) {
        direction = packetDirection;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        channel = ctx.channel();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packet packet) throws Exception {
        if (channel != null && channel.isOpen()) {
            receivedPackets.add(packet);
        }
    }

    public void sendPacket(Packet packetIn) {
        if (channel != null && channel.isOpen()) {
            channel.writeAndFlush(packetIn);
        }
    }

    /** Hands the received packets to the handler (on the client thread). */
    public void processReceivedPackets() {
        for (Packet packet; (packet = receivedPackets.poll()) != null; ) {
            packet.processPacket(packetListener);
        }
    }

    public void setNetHandler(INetHandler handler) {
        packetListener = handler;
    }

    public INetHandler getNetHandler() {
        return packetListener;
    }

    public boolean getIsencrypted() {
        return isEncrypted;
    }

    /** The server asked for encryption (the stand-in keeps the flag; no cipher is set up). */
    public void enableEncryption() {
        isEncrypted = true;
    }

    public boolean isChannelOpen() {
        return channel != null && channel.isOpen();
    }

    public void closeChannel() {
        if (channel != null) {
            channel.close().syncUninterruptibly();
        }
    }

    /** Connects to address, port and returns the connection. */
    public static NetworkManager createNetworkManagerAndConnect(InetAddress address, int serverPort,
                                                                boolean useNativeTransport) {
        final NetworkManager networkmanager = new NetworkManager(EnumPacketDirection.CLIENTBOUND);
        new Bootstrap().group(CLIENT_GROUP).channel(LocalChannel.class).handler(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel channel) {
                channel.pipeline().addLast("decoder", new MessageDeserializer(EnumPacketDirection.CLIENTBOUND))
                        .addLast("encoder", new MessageSerializer(EnumPacketDirection.SERVERBOUND))
                        .addLast("packet_handler", networkmanager);
            }
        }).connect(Server.address(address, serverPort)).syncUninterruptibly();
        return networkmanager;
    }
}

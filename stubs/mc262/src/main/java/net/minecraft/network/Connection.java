/*
 * Stand-in of the game's network connection: the pipeline handler that holds a channel and the
 * listener of its current inbound protocol, the address of the other end and whether it is still
 * open. A received packet is handed to that listener on the client thread; after a terminal packet
 * it reads nothing more until setupInboundProtocol has put the next protocol's decoder in place of
 * the placeholder or the previous decoder (on the channel's thread, waited for).
 * connectToLocalServer opens one on a netty local channel, behind a frame splitter. A connection
 * made with an address alone has no channel and carries no packets.
 */
package net.minecraft.network;

import java.net.SocketAddress;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.DefaultEventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.local.LocalChannel;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

/** Stand-in: a connection to a server. */
public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    private static final DefaultEventLoopGroup LOCAL = new DefaultEventLoopGroup(1, runnable -> {
        Thread thread = new Thread(runnable, "Netty Local Client IO");
        thread.setDaemon(true);
        return thread;
    });

    private final SocketAddress address;
    private volatile boolean connected = true;

    public Connection(SocketAddress address) {
        this.address = address;
        receiving = PacketFlow.CLIENTBOUND;
    }

    public SocketAddress getRemoteAddress() {
        return channel != null ? channel.remoteAddress() : address;
    }

    public boolean isConnected() {
        return channel != null ? channel.isOpen() : connected;
    }

    public void disconnect() {
        connected = false;
        if (channel != null) channel.close();
    }

    // Replay and WorldEdit: the channel, its pipeline and the listener of the inbound protocol.
    private final PacketFlow receiving;
    private Channel channel;
    private volatile PacketListener packetListener;
    private ProtocolInfo outbound;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
        address = null;
    }

    /** A client connection to the server end listening on a local address. */
    public static Connection connectToLocalServer(SocketAddress address) throws InterruptedException {
        Connection connection = new Connection(PacketFlow.CLIENTBOUND);
        new Bootstrap().group(LOCAL).channel(LocalChannel.class).handler(new ChannelInitializer<>() {
            @Override
            protected void initChannel(Channel channel) {
                channel.pipeline().addLast("splitter", new Varint21FrameDecoder())
                        .addLast("inbound_config", new UnconfiguredPipelineHandler.Inbound())
                        .addLast("packet_handler", connection);
            }
        }).connect(address).sync();
        return connection;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext context) {
        channel = context.channel();
    }

    @Override
    public void channelInactive(ChannelHandlerContext context) throws Exception {
        super.channelInactive(context);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, Packet<?> packet) {
        PacketListener listener = packetListener;
        if (packet.isTerminal()) context.channel().config().setAutoRead(false);
        Minecraft.getInstance().execute(() -> handle(packet, listener));
    }

    @SuppressWarnings("unchecked")
    private static <T extends PacketListener> void handle(Packet<T> packet, PacketListener listener) {
        packet.handle((T) listener);
    }

    public void setupInboundProtocol(ProtocolInfo protocol, PacketListener listener) {
        packetListener = listener;
        // The switch runs on the channel's own thread, and this waits for it, as the game's does: a
        // frame read while the new decoder were half in place would pass it by and be lost.
        Runnable change = () -> {
            String current = channel.pipeline().get("decoder") != null ? "decoder" : "inbound_config";
            channel.pipeline().replace(current, "decoder", new PacketDecoder(protocol));
            channel.config().setAutoRead(true);
            // Frames the splitter holds from before the switch go on to the new decoder.
            if (channel.pipeline().get("splitter") != null) channel.pipeline().fireChannelRead(Unpooled.EMPTY_BUFFER);
        };
        if (channel.eventLoop().inEventLoop()) change.run();
        else channel.eventLoop().submit(change).syncUninterruptibly();
    }

    public void setupOutboundProtocol(ProtocolInfo protocol) {
        outbound = protocol;
    }

    public PacketListener getPacketListener() {
        return packetListener;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }

    public Channel channel() {
        return channel;
    }
}

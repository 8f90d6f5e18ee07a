/*
 * The stand-in's server, in the client's JVM on a netty local channel (the real game talks to a
 * server over TCP; there is none here). Each connection gets the same pipeline shape as the
 * client's (packet decoder, encoder, handler). On joining, the server sends what a server sends a
 * player: the join and position, the player list with its header and footer, a title, an action
 * bar text, chat (a repeated line, a lobby announcement and a Skyblock one among it), a WorldEdit selection on its plugin channel
 * and a mob's health. It echoes each chat message as "<name> message", and the script has it hurt
 * and push the player (send) and change a block.
 */
package net.minecraft.client.main;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.local.LocalAddress;
import io.netty.channel.local.LocalEventLoopGroup;
import io.netty.channel.local.LocalServerChannel;
import net.minecraft.network.EnumPacketDirection;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;
import net.minecraft.network.play.client.C01PacketChatMessage;
import net.minecraft.network.play.server.S01PacketJoinGame;
import net.minecraft.network.play.server.S02PacketChat;
import net.minecraft.network.play.server.S08PacketPlayerPosLook;
import net.minecraft.network.play.server.S1CPacketEntityMetadata;
import net.minecraft.network.play.server.S2BPacketChangeGameState;
import net.minecraft.network.play.server.S38PacketPlayerListItem;
import net.minecraft.network.play.server.S3FPacketCustomPayload;
import net.minecraft.network.play.server.S45PacketTitle;
import net.minecraft.network.play.server.S47PacketPlayerListHeaderFooter;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.MessageDeserializer;
import net.minecraft.util.MessageSerializer;

/** The stand-in's server. */
public final class Server {
    /** The player's entity id and the mob's. */
    public static final int PLAYER = 1;
    public static final int MOB = 2;
    private static final Set<Channel> PLAYERS = ConcurrentHashMap.newKeySet();
    private static LocalAddress bound;

    private Server() {
    }

    /** The local address of the server at host and port, started on first use. */
    public static synchronized LocalAddress address(InetAddress host, int port) {
        if (bound == null) {
            bound = new LocalAddress(host.getHostName() + ":" + port);
            new ServerBootstrap().group(new LocalEventLoopGroup(1)).channel(LocalServerChannel.class)
                    .childHandler(new ChannelInitializer<Channel>() {
                        @Override
                        protected void initChannel(Channel channel) {
                            channel.pipeline().addLast("decoder", new MessageDeserializer(EnumPacketDirection.SERVERBOUND))
                                    .addLast("encoder", new MessageSerializer(EnumPacketDirection.CLIENTBOUND))
                                    .addLast("packet_handler", new Connection());
                        }
                    }).bind(bound).syncUninterruptibly();
        }
        return bound;
    }

    /** Sends packet to every player. */
    public static void send(Packet packet) {
        for (Channel channel : PLAYERS) {
            channel.writeAndFlush(packet);
        }
    }

    /** One player's connection, server side. */
    public static final class Connection extends SimpleChannelInboundHandler<Packet> implements INetHandler {
        private Channel channel;

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            channel = ctx.channel();
            PLAYERS.add(channel);
            channel.write(new S01PacketJoinGame(PLAYER, false));
            channel.write(new S08PacketPlayerPosLook(0.5, 64, 0.5, 0, 0));
            channel.write(new S38PacketPlayerListItem().add("Steve", "", 35).add("Alex", "[MVP+] Alex", 180));
            channel.write(new S47PacketPlayerListHeaderFooter(new ChatComponentText("Stand-in Server"),
                    new ChatComponentText("play.example")));
            channel.write(new S45PacketTitle("Welcome", "to the stand-in server"));
            channel.write(new S02PacketChat(new ChatComponentText("You are in the lobby"), (byte) 2));
            channel.write(new S02PacketChat(new ChatComponentText("Alex joined the lobby!"), (byte) 0));
            channel.write(new S02PacketChat(new ChatComponentText("Welcome, Steve"), (byte) 0));
            channel.write(new S02PacketChat(new ChatComponentText("Your Implosion hit 3 enemies"), (byte) 0));
            channel.write(new S02PacketChat(new ChatComponentText("Welcome, Steve"), (byte) 0));
            for (String message : new String[] {"s|cuboid", "p|0|0|64|0|0", "p|1|3|66|3|27"}) {
                channel.write(new S3FPacketCustomPayload("WECUI",
                        new PacketBuffer(Unpooled.wrappedBuffer(message.getBytes(StandardCharsets.UTF_8)))));
            }
            channel.write(new S1CPacketEntityMetadata(MOB, 15.0F));
            channel.flush();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Packet packet) {
            packet.processPacket(this);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            PLAYERS.remove(ctx.channel());
        }

        /** A player said something: everyone hears it ("/gamemode 1" and "/gamemode 0" change the player's mode). */
        public void processChatMessage(C01PacketChatMessage packet) {
            if (packet.getMessage().startsWith("/gamemode ")) {
                channel.writeAndFlush(new S2BPacketChangeGameState(3, packet.getMessage().endsWith("1") ? 1 : 0));
                return;
            }
            send(new S02PacketChat(new ChatComponentText("<Steve> " + packet.getMessage()), (byte) 0));
        }
    }
}

/*
 * A client connection on an in-memory netty channel, so recorded packet bytes are decoded by the
 * game's own decoder for the connection's current protocol. The Connection sits first in the
 * pipeline: it becomes the channel's connection when the channel registers and passes raw bytes on
 * to the decoder behind it, and decoded packets reach the end of the pipeline, where read takes
 * them one at a time instead of the connection handling them. On protocol 763 (the legacy flag)
 * the decoder and bundle packer are added directly and follow the connection's protocol attribute;
 * later protocols start with the game's unconfigured placeholder, which the connection replaces with
 * a decoder (and bundler) when a listener sets up its inbound protocol. Whatever the client sends
 * back stays in the channel until flush drops it. Netty is reached by reflection on the game's
 * class loader.
 */
package neutron.adapter.common.replay.play;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/** The embedded connection a replay's packets are decoded on. */
final class EmbeddedTransport {
    private static final String NETWORK = "net/minecraft/network/";
    private static final String FLOW = NETWORK + "protocol/PacketFlow";

    /** The bindings every caller of this transport reflects through. */
    final ReplayBindings b;
    /** The clientbound flow constant the connection receives in. */
    final Object flow;
    /** The game Connection whose packet listener handles the replayed packets. */
    final Object connection;
    private final Object channel;
    private final Method writeInbound, readInbound, runPendingTasks, releaseOutbound, finish;
    private final Method wrapped, release;

    EmbeddedTransport(ReplayBindings b, boolean legacy) throws ReflectiveOperationException {
        this.b = b;
        flow = b.field(FLOW + "#CLIENTBOUND", null);
        connection = b.construct(NETWORK + "Connection", "(L" + FLOW + ";)V", flow);
        Class<?> handler = b.type("io/netty/channel/ChannelHandler");
        Class<?> embedded = b.type("io/netty/channel/embedded/EmbeddedChannel");
        // Not registered yet, so the connection sees channelActive once the pipeline is complete.
        channel = embedded.getConstructor(boolean.class, boolean.class, handler.arrayType())
                .newInstance(false, false, Array.newInstance(handler, 0));
        Object pipeline = embedded.getMethod("pipeline").invoke(channel);
        Method addLast = b.type("io/netty/channel/ChannelPipeline")
                .getMethod("addLast", String.class, handler);
        addLast.invoke(pipeline, "packet_handler", connection);
        if (legacy) {
            addLast.invoke(pipeline, "decoder",
                    b.construct(NETWORK + "PacketDecoder", "(L" + FLOW + ";)V", flow));
            addLast.invoke(pipeline, "bundler",
                    b.construct(NETWORK + "PacketBundlePacker", "(L" + FLOW + ";)V", flow));
        } else {
            addLast.invoke(pipeline, "inbound_config",
                    b.construct(NETWORK + "UnconfiguredPipelineHandler$Inbound", "()V"));
        }
        embedded.getMethod("register").invoke(channel);
        writeInbound = embedded.getMethod("writeInbound", Object[].class);
        readInbound = embedded.getMethod("readInbound");
        runPendingTasks = embedded.getMethod("runPendingTasks");
        releaseOutbound = embedded.getMethod("releaseOutbound");
        finish = embedded.getMethod("finishAndReleaseAll");
        wrapped = b.type("io/netty/buffer/Unpooled").getMethod("wrappedBuffer", byte[].class);
        release = b.type("io/netty/util/ReferenceCountUtil").getMethod("release", Object.class);
    }

    /** A buffer over the bytes; release it when done. */
    Object wrap(byte[] bytes) throws ReflectiveOperationException {
        return wrapped.invoke(null, (Object) bytes);
    }

    /** Releases a buffer or a decoded packet that holds one; other objects are left alone. */
    void release(Object message) throws ReflectiveOperationException {
        release.invoke(null, message);
    }

    /** Pushes one recorded frame through the decoder; a decoding failure is thrown here. */
    void feed(byte[] bytes) throws ReflectiveOperationException {
        writeInbound.invoke(channel, (Object) new Object[]{wrap(bytes)});
    }

    /** The next decoded packet, or null when none is complete. */
    Object read() throws ReflectiveOperationException {
        return readInbound.invoke(channel);
    }

    /** Runs the channel's queued tasks and drops what the client wrote back. */
    void flush() throws ReflectiveOperationException {
        runPendingTasks.invoke(channel);
        releaseOutbound.invoke(channel);
    }

    /** Closes the channel and releases everything still queued in it. */
    void close() throws ReflectiveOperationException {
        finish.invoke(channel);
    }
}

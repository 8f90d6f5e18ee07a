/*
 * Records one game connection for replay. bind builds the release's tap bindings, the world
 * snapshot and (except on 1.20.1) the registry encoder, and adds the tap's hooks; the tap is
 * offered (as ReplayPacketTap, ReplayCaptureSelection and rewind access) only while all of them are
 * active. record writes a snapshot of the current world and from then on follows the chosen
 * channel: the decoder hook takes the bytes of each clientbound packet as they came off the wire
 * (its entry keeps a view of the input, its return sees the decoded packet), the tick hook writes
 * the local player's movement, and the close hook ends the recording with the channel. 1.20.1
 * decodes nothing on in-memory channels, so there the connection's read hook re-encodes
 * singleplayer packets (bundles split as they would be on the wire). When a configuration phase
 * delivers registry data that leaves entries to the client's known packs, its finish packet is held
 * back until the client switches to PLAY: then the registries it built are written as full registry
 * supplements, followed by the finish packet. Hooks run on netty, server and client threads, so the
 * recording state is guarded by this object's lock; a failure inside a hook ends the recording
 * instead of reaching the game.
 */
package neutron.adapter.common.replay.record;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import neutron.adapter.common.events.HookSpec;
import neutron.core.replay.rewind.RewindAccess;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.ReplayCaptureSelection;
import neutron.spi.port.ReplayPacketTap;
import neutron.spi.port.ReplayWorldSnapshot;

/** Clientbound packet tap for replay recording. */
public final class PacketTap implements ReplayPacketTap, ReplayCaptureSelection, RewindAccess {
    private static final String DECODE_ENTRY = "replay-tap-decode-entry";
    private static final String DECODED = "replay-tap-decode";
    private static final String READ = "replay-tap-read";
    private static final String INBOUND = "replay-tap-inbound";
    private static final String CLOSED = "replay-tap-close";
    private static final String TICK = "replay-tap-tick";

    private final Host host;
    private final TapBindings taps;
    private final RegistryPackets registries;
    private final WorldSnapshot snapshot;
    private final List<String> hooks = new ArrayList<>();
    /**
     * The buffer the decoder on this thread is decoding and a view of its packet bytes, set at the
     * decoder's entry; the return uses the view only for that same buffer.
     */
    private final ThreadLocal<Object[]> input = new ThreadLocal<>();
    /** Non-null while recording; read without the lock only to skip work early. */
    private volatile ReplayWorldSnapshot.Sink sink;
    private Object channel;
    private WorldSnapshot.Pose last;
    /** Registries of the current configuration phase that came with entries left out. */
    private final Set<Object> incomplete = new HashSet<>();
    /** The finish packet held for the supplements, and the protocol it was decoded in. */
    private Object heldFinish, heldProtocol;

    private PacketTap(Host host, Object minecraft, NameResolver names)
            throws ReflectiveOperationException, IOException {
        this.host = host;
        String release = host.releaseId();
        taps = new TapBindings(release, minecraft.getClass().getClassLoader(), names);
        registries = taps.legacy ? null : new RegistryPackets(taps);
        snapshot = new WorldSnapshot(taps, registries, release, minecraft);
    }

    /**
     * The tap with its hooks added to specs, or null (logged) when the release's members or the
     * snapshot tables are not there.
     */
    public static PacketTap bind(Host host, NameResolver names, Object minecraft, List<HookSpec> specs) {
        PacketTap tap;
        try {
            tap = new PacketTap(host, minecraft, names);
        } catch (ReflectiveOperationException | IOException | RuntimeException unavailable) {
            host.log("Replay recording unavailable", unavailable);
            return null;
        }
        tap.add(specs, DECODE_ENTRY, TapBindings.DECODE, HookSpec.Site.ENTRY, List.of(1),
                args -> tap.entered(args[0]));
        tap.add(specs, DECODED, TapBindings.DECODE, HookSpec.Site.NORMAL_RETURNS, List.of(-1, 0, 1, 2),
                args -> tap.decoded(args[0], args[1], args[2], (List<?>) args[3]));
        if (tap.taps.legacy) {
            tap.add(specs, READ, TapBindings.READ, HookSpec.Site.ENTRY, List.of(-1, 0, 1),
                    args -> tap.read(args[0], args[1], args[2]));
        } else {
            tap.add(specs, INBOUND, TapBindings.SET_INBOUND, HookSpec.Site.ENTRY, List.of(-1, 0, 1),
                    args -> tap.inbound(args[0], args[1], args[2]));
        }
        tap.add(specs, CLOSED, TapBindings.CLOSE, HookSpec.Site.ENTRY, List.of(0),
                args -> tap.closed(args[0]));
        tap.add(specs, TICK, "net/minecraft/client/Minecraft#tick()V", HookSpec.Site.NORMAL_RETURNS,
                List.of(), args -> tap.tick());
        return tap;
    }

    private void add(List<HookSpec> specs, String id, String symbol, HookSpec.Site site,
            List<Integer> inputs, Consumer<Object[]> observer) {
        hooks.add(id);
        specs.add(new HookSpec(id, symbol, site, 1, inputs, false, (events, args) -> {
            if (sink == null) return;
            try {
                observer.accept(args);
            } catch (RuntimeException | LinkageError failure) {
                host.log("Replay recording stopped", failure);
                stop();
            }
        }));
    }

    /** Whether every hook the tap records through is active. */
    public boolean available(HookInstaller installer) {
        return hooks.stream().allMatch(installer::active);
    }

    /** The tap as rewind access while it can record, or null. */
    public RewindAccess rewind(HookInstaller installer) {
        return available(installer) ? this : null;
    }

    @Override
    public Object channel() {
        return snapshot.channel();
    }

    @Override
    public synchronized void record(Object channel, ReplayWorldSnapshot.Sink sink) {
        Objects.requireNonNull(sink);
        stop();
        last = snapshot.capture(channel, sink);
        this.channel = channel;
        this.sink = sink;
    }

    @Override
    public synchronized void stop() {
        sink = null;
        channel = null;
        last = null;
        incomplete.clear();
        heldFinish = heldProtocol = null;
    }

    private void entered(Object buffer) {
        input.set(new Object[]{buffer, TapBindings.call(taps.slice, buffer,
                TapBindings.call(taps.reader, buffer), TapBindings.call(taps.length, buffer))});
    }

    private void decoded(Object decoder, Object context, Object buffer, List<?> out) {
        Object[] entered = input.get();
        input.remove();
        if (entered == null || entered[0] != buffer || out.isEmpty()) return;
        Object encoded = entered[1];
        Object channel = TapBindings.call(taps.channel, context);
        synchronized (this) {
            if (sink == null || channel != this.channel) return;
            Object protocol = taps.inbound(decoder, channel);
            Phase phase = protocol == null ? null : protocol == taps.play ? Phase.PLAY
                    : protocol == taps.configuration ? Phase.CONFIGURATION : null;
            if (phase == null) return;
            Object packet = out.get(out.size() - 1);
            if (phase == Phase.CONFIGURATION) {
                if (taps.incomplete(packet)) incomplete.add(TapBindings.call(taps.registryKey, packet));
                if (taps.finish.isInstance(packet) && !incomplete.isEmpty()) {
                    heldFinish = packet;
                    heldProtocol = TapBindings.call(taps.info, decoder);
                    return;
                }
            }
            sink.frame(channel, phase, sink.borrowDecoderInput(encoded), taps.join.isInstance(packet));
        }
    }

    /** Legacy only: a packet read by a connection on an in-memory channel. */
    private void read(Object connection, Object context, Object packet) {
        Object channel = TapBindings.call(taps.channel, context);
        if (!taps.local.isInstance(channel)) return;
        synchronized (this) {
            if (sink == null || channel != this.channel
                    || TapBindings.call(taps.objects.receiving, connection) != taps.clientbound) return;
            Object protocol = taps.objects.protocol(channel);
            if (protocol != taps.play) return;
            taps.objects.expand(protocol, packet, each -> taps.objects.encode(protocol, each,
                    raw -> sink.frame(channel, Phase.PLAY, sink.borrowDecoderInput(raw),
                            taps.join.isInstance(each))));
        }
    }

    /** A connection setting up its inbound protocol; PLAY after a held finish writes supplements. */
    private void inbound(Object connection, Object protocolInfo, Object listener) {
        synchronized (this) {
            if (sink == null || heldFinish == null) return;
            Object channel = TapBindings.call(taps.connectionChannel, connection);
            if (channel != this.channel || TapBindings.call(taps.phase, protocolInfo) != taps.play) return;
            ReplayWorldSnapshot.Sink out = sink;
            registries.emit(TapBindings.call(taps.listenerRegistries, listener),
                    registries.dispatch(heldProtocol), incomplete, false,
                    raw -> out.registry(channel, out.borrowDecoderInput(raw)));
            registries.encode(heldProtocol, heldFinish,
                    raw -> out.frame(channel, Phase.CONFIGURATION, out.borrowDecoderInput(raw), false));
            heldFinish = heldProtocol = null;
            incomplete.clear();
        }
    }

    private void closed(Object context) {
        Object channel = TapBindings.call(taps.channel, context);
        synchronized (this) {
            if (channel == this.channel) stop();
        }
    }

    private synchronized void tick() {
        if (sink != null) last = snapshot.movement(channel, sink, last);
    }
}

/*
 * Rebuilds the client's current world as the packet stream a server would send on join, by reading
 * live game objects through reflective bindings and re-encoding them. The constructor maps the
 * release to a protocol number, merges the per-protocol binding tables up to that number, and
 * resolves each key to a MethodHandle or a class; every later read or packet construction goes
 * through get with those keys. capture sends login, configuration (non-legacy only), join, world
 * state, chunks, entities, tab list, scoreboard and player state to the sink in that order, and
 * returns the starting pose. movement then compares poses and sends a position packet only when
 * the pose changed.
 */
package neutron.adapter.common.replay.record;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.port.ReplayPacketTap;
import neutron.spi.port.ReplayWorldSnapshot;

final class WorldSnapshot {

    private final TapBindings tapBindings;
    private final RegistryPackets registries;
    private final int protocol;
    private final Object minecraft;
    /**
     * Keyed by the first column of the merged tables; holds every row whose kind is not TYPE,
     * bound with the named MemberBindings.Kind.
     */
    private final Map<String, MethodHandle> bindings = new HashMap<>();
    /**
     * Classes from TYPE rows, used for isInstance checks and for enum constants such as slots,
     * actions and display slots.
     */
    private final Map<String, Class<?>> types = new HashMap<>();
    /**
     * Virtual accessor returning the profile's UUID; the method name depends on the protocol.
     */
    private final MethodHandle profileId;
    /**
     * Static two-argument factory, used to pair each equipment slot with its item.
     */
    private final MethodHandle pair;

    WorldSnapshot(TapBindings tapBindings, RegistryPackets registries, String release, Object minecraft)
            throws ReflectiveOperationException, IOException {
        this.tapBindings = tapBindings;
        this.registries = registries;
        this.minecraft = minecraft;
        // Several releases share one protocol value; an unknown release throws here, before any
        // table is read.
        this.protocol = switch (release) {
            case "1.20.1" -> 763;
            case "1.21.4" -> 769;
            case "1.21.11" -> 774;
            case "26.1", "26.1.1", "26.1.2" -> 775;
            case "26.2" -> 776;
            case "26.3" -> 777;
            case "26.4" -> 778;
            default -> throw new IllegalArgumentException("Unsupported snapshot release " + release);
        };
        // Each newer protocol table overrides or drops definitions from the older ones.
        Map<String, String[]> definitions = new LinkedHashMap<>();
        // Tables are read oldest first and the loop stops after the current protocol, so protocol
        // 775 reads 763, 769, 774 and 775 but never 776. A key dropped in 774 stays absent unless
        // a later table adds it again, and a replaced key keeps its first insertion position in
        // the LinkedHashMap.
        for (int version : new int[]{763, 769, 774, 775, 776, 777, 778}) {
            if (version > protocol) {
                break;
            }
            String file = "/neutron/replay/snapshot-" + version + ".tsv";
            // A missing table makes requireNonNull throw with the resource path as its message, so
            // construction fails instead of running with partial bindings.
            try (InputStream input = WorldSnapshot.class.getResourceAsStream(file);
                    BufferedReader lines = new BufferedReader(new InputStreamReader(
                            Objects.requireNonNull(input, file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = lines.readLine()) != null) {
                    // Each row is key, kind, target; every line needs at least two tab-separated
                    // fields, and kept rows also need the third.
                    String[] row = line.split("\t");
                    if ("DROP".equals(row[1])) {
                        definitions.remove(row[0]);
                    } else {
                        definitions.put(row[0], row);
                    }
                }
            }
        }
        for (String[] row : definitions.values()) {
            // Any kind other than TYPE must be a MemberBindings.Kind constant name, or valueOf
            // throws IllegalArgumentException.
            if ("TYPE".equals(row[1])) {
                types.put(row[0], tapBindings.type(row[2]));
            } else {
                bindings.put(row[0], tapBindings.members.bind(row[2], MemberBindings.Kind.valueOf(row[1])));
            }
        }
        // Protocols below 774 use the getId accessor; 774 and later use id.
        this.profileId = MethodHandles.publicLookup().findVirtual(tapBindings.load("com.mojang.authlib.GameProfile"),
                protocol < 774 ? "getId" : "id", MethodType.methodType(UUID.class));
        Class<?> pairClass = tapBindings.load("com.mojang.datafixers.util.Pair");
        this.pair = MethodHandles.publicLookup().findStatic(pairClass, "of",
                MethodType.methodType(pairClass, Object.class, Object.class));
    }

    /**
     * The key must come from a table at or below the current protocol; the arguments go unchanged
     * to the bound handle.
     */
    private Object get(String key, Object... args) {
        return TapBindings.call(bindings.get(key), args);
    }

    /**
     * Returns the connection's channel only while the listener, world and local actor all exist,
     * and null otherwise, so a caller holding an old channel sees a mismatch during world changes.
     */
    Object channel() {
        Object listener = get("listener", minecraft);
        return listener != null && get("world", minecraft) != null && get("actor", minecraft) != null
                ? get("channel", get("connection", listener)) : null;
    }

    /**
     * Record equality compares all five fields, so any change in position or rotation counts as
     * movement.
     */
    record Pose(double x, double y, double z, float yaw, float pitch) {}

    /**
     * The bound getters must return boxed Double and Float, or these casts throw
     * ClassCastException.
     */
    Pose pose(Object player) {
        return new Pose((Double) get("x", player), (Double) get("y", player), (Double) get("z", player),
                (Float) get("yaw", player), (Float) get("pitch", player));
    }

    /**
     * The legacy form is built from the pose's absolute values with an empty flag set and id 0;
     * the newer form reads the pose object from the player itself and ignores the pose argument.
     */
    private Object positionPacket(Object player, Pose pose) {
        return tapBindings.legacy
                ? get("position", pose.x, pose.y, pose.z, pose.yaw, pose.pitch, Set.of(), 0)
                : get("position", 0, get("pose", player), Set.of());
    }

    /**
     * Example: last is (0, 64, 0, 0, 0) and the player is now at (1, 64, 0, 0, 0), so one position
     * frame is sent and the new pose is returned as the next baseline. A null last only records
     * the pose, and a changed channel returns last untouched.
     */
    Pose movement(Object channel, ReplayPacketTap.Sink sink, Pose last) {
        if (channel != channel()) {
            return last;
        }
        Object player = get("actor", minecraft);
        Pose now = pose(player);
        if (last != null && !now.equals(last)) {
            // The legacy path uses the fixed play protocol; otherwise it reads the protocol info
            // from the decoder handler in the channel pipeline, so encoding follows the decoder's
            // current state.
            Object play = tapBindings.legacy ? tapBindings.play : TapBindings.call(tapBindings.info,
                    TapBindings.call(tapBindings.handler, TapBindings.call(tapBindings.pipeline, channel),
                            tapBindings.decoder));
            emitPacket(play, positionPacket(player, now),
                    raw -> sink.frame(channel, ReplayPacketTap.Phase.PLAY, sink.borrowDecoderInput(raw), false));
        }
        return now;
    }

    /**
     * Throws if the world changed since the caller got the channel; the pose it returns matches
     * the final position packet and can seed movement.
     */
    Pose capture(Object channel, ReplayWorldSnapshot.Sink sink) {
        if (channel != channel()) {
            throw new IllegalStateException("Replay world changed before snapshot");
        }
        Object listener = get("listener", minecraft);
        Object world = get("world", minecraft);
        Object player = get("actor", minecraft);
        Object controller = get("modeController", minecraft);
        Object data = get("worldData", world);
        Object mode = get("mode", controller);
        Object profile = get("profile", player);
        // Legacy code reads the registry access from the listener's frozen layers; newer code
        // reads it directly from the listener.
        Object currentRegistries = tapBindings.legacy ? get("registry", get("frozenLayers", listener))
                : get("registry", listener);
        Object play = tapBindings.legacy ? tapBindings.play : TapBindings.call(tapBindings.info,
                TapBindings.call(tapBindings.handler, TapBindings.call(tapBindings.pipeline, channel),
                        tapBindings.decoder));
        Object auth;
        // The login packet takes only the profile below 776, the profile and the telemetry session
        // id from 776, and also a trailing byte 0 from 778.
        if (protocol < 776) {
            auth = get("login", profile);
        } else {
            Object session = get("sessionId", get("telemetry", listener));
            auth = protocol >= 778 ? get("login", profile, session, (byte) 0) : get("login", profile, session);
        }
        // The login packet goes to sink.login rather than sink.frame, encoded with the login
        // protocol.
        emitPacket(tapBindings.legacy ? tapBindings.login : get("loginProtocol"), auth,
                raw -> sink.login(channel, sink.borrowDecoderInput(raw)));
        Object login;
        // The legacy join packet carries the dimension fields inline; newer protocols group them
        // in a scene object and must send configuration first.
        if (tapBindings.legacy) {
            login = get("join", get("id", player), get("hardcore", data), mode, get("previousMode", controller),
                    get("levels", listener), currentRegistries, get("dimensionType", world),
                    get("dimension", world), get("seed", get("biomes", world)), 0, get("radius", listener),
                    get("simulation", listener), get("reduced", player), get("deathScreen", player),
                    get("debug", world), get("flat", data), get("death", player), get("cooldown", player));
        } else {
            emitConfiguration(channel, listener, currentRegistries, sink);
            Object previousMode = get("previousMode", controller);
            // From 777 the previous mode is passed as an Optional, so a null mode becomes empty.
            if (protocol >= 777) {
                previousMode = Optional.ofNullable(previousMode);
            }
            Object dimensionType = get("dimensionType", world);
            Object dimension = get("dimension", world);
            // The 778 scene form omits the biome seed and the debug flag.
            Object scene = protocol >= 778
                    ? get("scene", dimensionType, dimension, mode, previousMode, get("flat", data),
                            get("death", player), get("cooldown", player), get("sea", world))
                    : get("scene", dimensionType, dimension, get("seed", get("biomes", world)), mode, previousMode,
                            get("debug", world), get("flat", data), get("death", player), get("cooldown", player),
                            get("sea", world));
            // Argument order must match the bound join constructor; from 776 onlineMode goes in
            // before the final secure flag.
            List<Object> args = new ArrayList<>(List.of(get("id", player), get("hardcore", data), get("levels", listener),
                    0, get("radius", listener), get("simulation", listener), get("reduced", player),
                    get("deathScreen", player), get("limited", player), scene));
            if (protocol >= 776) {
                args.add(get("onlineMode", listener));
            }
            args.add(get("secure", listener));
            login = get("join", args.toArray());
        }
        // Only the join frame passes true as the last frame argument; every later play frame
        // passes false.
        emitPacket(play, login,
                raw -> sink.frame(channel, ReplayPacketTap.Phase.PLAY, sink.borrowDecoderInput(raw), true));
        Consumer<Object> emit = packet -> emitPacket(play, packet,
                raw -> sink.frame(channel, ReplayPacketTap.Phase.PLAY, sink.borrowDecoderInput(raw), false));
        emit.accept(get("borderPacket", get("border", world)));
        // Below 774 spawn uses position and angle; from 774 it uses one respawn data object.
        emit.accept(protocol < 774 ? get("spawn", get("spawnPos", world), get("spawnAngle", world))
                : get("spawn", get("respawnData", world)));
        // Time is read from the world data from 774 on, and from the world before that.
        Object time = get("time", protocol >= 774 ? data : world);
        // Below 775 one time packet carries the day time and a ticking flag; from 775 each clock
        // is mapped to a state object, keeping the clock manager's order.
        if (protocol < 775) {
            Object ticking = tapBindings.legacy ? get("booleanRule", get("rules", world), get("dayRule"))
                    : get("dayRunning", world);
            emit.accept(get("timePacket", time, get("day", world), ticking));
        } else {
            Map<Object, Object> clocks = new LinkedHashMap<>();
            ((Map<?, ?>) get("clocks", get("clockManager", world)))
                    .forEach((clock, state) -> clocks.put(clock, get("clockState", get("clockTicks", state),
                            get("clockFraction", state), get("clockRate", state))));
            emit.accept(get("timePacket", time, clocks));
        }
        // The rain start event is sent only when the world is wet, while rain and thunder levels
        // are always sent, each read with a 1.0F argument.
        if ((Boolean) get("wet", world)) {
            emit.accept(get("weather", get("rainStart"), 0.0F));
        }
        emit.accept(get("weather", get("rainLevel"), get("rain", world, 1.0F)));
        emit.accept(get("weather", get("thunderLevel"), get("thunder", world, 1.0F)));
        Object cache = get("cache", world);
        Object storage = get("storage", cache);
        Object light = get("light", cache);
        // Non-legacy protocols also get the load-terrain event with value 0.0F.
        if (!tapBindings.legacy) {
            emit.accept(get("weather", get("loadTerrain"), 0.0F));
        }
        // The chunk view center is sent before any chunk, from the storage's center coordinates.
        emit.accept(get("center", get("centerX", storage), get("centerZ", storage)));
        AtomicReferenceArray<?> chunks = (AtomicReferenceArray<?>) get("chunks", storage);
        int loaded = 0;
        // Each non-null slot of the chunk storage array becomes one chunk packet that shares the
        // cache's light engine, with null for the last two arguments.
        for (int i = 0; i < chunks.length(); i++) {
            Object chunk = chunks.get(i);
            if (chunk != null) {
                emit.accept(get("chunk", chunk, light, null, null));
                loaded++;
            }
        }
        // Packets already sent stay with the sink when this throws.
        if (loaded == 0) {
            throw new IllegalStateException("Current world has no loaded terrain");
        }
        // The local player is appended when the world's actor list lacks it, so it still gets
        // metadata, equipment and a tab entry below.
        List<Object> actors = new ArrayList<>();
        for (Object actor : (Iterable<?>) get("actors", world)) {
            actors.add(actor);
        }
        if (!actors.contains(player)) {
            actors.add(player);
        }
        tabList(listener, currentRegistries, profile, mode, actors, emit);
        // The local player is never spawned, since join already creates it; it only gets metadata
        // and equipment.
        for (Object actor : actors) {
            if (actor != player) {
                if (tapBindings.legacy) {
                    emit.accept(get(types.get("playerType").isInstance(actor) ? "spawnPlayer" : "entitySpawn", actor));
                } else {
                    // From 777 the tracker interval is built by oncePerTick(1); before that it is
                    // the plain int 1.
                    Object interval = protocol >= 777 ? get("oncePerTick", 1) : 1;
                    Object tracker = get("tracker", null, actor, interval, false, null);
                    emit.accept(get("entitySpawn", actor, tracker));
                }
                emit.accept(get("motion", actor));
            }
            // Metadata is sent only for a non-null, non-empty list of tracked values.
            List<?> changed = (List<?>) get("metadata", get("tracked", actor));
            if (changed != null && !changed.isEmpty()) {
                emit.accept(get("metadataPacket", get("id", actor), changed));
            }
            // Living actors get one pair for every slot constant, in enum order, whatever item the
            // slot holds.
            if (types.get("livingType").isInstance(actor)) {
                List<Object> items = new ArrayList<>();
                for (Object slot : types.get("slotType").getEnumConstants()) {
                    items.add(TapBindings.call(pair, slot, get("item", actor, slot)));
                }
                emit.accept(get("equipment", get("id", actor), items));
            }
        }
        // Passenger links go in a second pass so every vehicle and rider is spawned before they
        // are linked.
        for (Object actor : actors) {
            if (!((List<?>) get("passengers", actor)).isEmpty()) {
                emit.accept(get("passengerPacket", actor));
            }
        }
        scoreboard(get("scoreboard", world), emit);
        emit.accept(get("abilityPacket", get("abilities", player)));
        Object food = get("food", player);
        emit.accept(get("healthPacket", get("health", player), get("foodLevel", food), get("saturation", food)));
        Object menu = get("inventoryMenu", player);
        // The inventory menu is sent as container 0 with its state, items and cursor.
        emit.accept(get("menuPacket", 0, get("menuState", menu), get("menuItems", menu), get("menuCursor", menu)));
        emit.accept(get("heldSlotPacket", get("selectedSlot", get("inventory", player))));
        // The pose is read again after everything else and used for both the final position packet
        // and the return value.
        Pose initial = pose(player);
        emit.accept(positionPacket(player, initial));
        return initial;
    }

    /**
     * Entries from the online list are keyed by profile UUID and keep the listener's order;
     * profiles of the local player and player actors are added only when their UUID is missing.
     * Example: a local player absent from the online list gets id, profile, unlisted, latency 0,
     * the current mode and no title.
     */
    private void tabList(Object listener, Object currentRegistries, Object localProfile, Object mode,
            List<Object> actors, Consumer<Object> emit) {
        Collection<?> listed = (Collection<?>) get("listed", listener);
        Map<UUID, Object> entries = new LinkedHashMap<>();
        for (Object info : (Collection<?>) get("online", listener)) {
            Object profile = get("infoProfile", info);
            UUID id = (UUID) TapBindings.call(profileId, profile);
            Object[] base = {id, profile, listed.contains(info), get("latency", info), get("infoMode", info),
                    get("title", info)};
            entries.put(id, infoEntry(base, info));
        }
        List<Object> profiles = new ArrayList<>();
        profiles.add(localProfile);
        for (Object actor : actors) {
            if (types.get("playerType").isInstance(actor)) {
                profiles.add(get("profile", actor));
            }
        }
        for (Object profile : profiles) {
            UUID id = (UUID) TapBindings.call(profileId, profile);
            entries.computeIfAbsent(id, ignored -> infoEntry(new Object[] {id, profile, false, 0, mode, null}, null));
        }
        // Raw types are needed because EnumSet.allOf takes the class only known at run time.
        Class actionsType = types.get("actionType");
        EnumSet actions = EnumSet.allOf(actionsType);
        // The buffer is filled by hand, as the action set, the entry count, then for each entry
        // its UUID and one write per action, and the packet is built and emitted inside the
        // callback.
        packetBuffer(currentRegistries, buf -> {
            get("infoActions", buf, actions, actionsType);
            get("infoCount", buf, entries.size());
            entries.forEach((id, entry) -> {
                get("infoUuid", buf, id);
                for (Object action : actions) {
                    get("writeAction", get("actionWriter", action), buf, entry);
                }
            });
            emit.accept(get("infoPacket", buf));
        });
    }

    /**
     * Non-legacy entries also get a hat flag and an order, which are true and 0 when there is no
     * live info; a trailing null is always appended.
     */
    private Object infoEntry(Object[] base, Object info) {
        List<Object> args = new ArrayList<>(Arrays.asList(base));
        if (!tapBindings.legacy) {
            args.add(info == null || (Boolean) get("infoHat", info));
            args.add(info == null ? 0 : get("infoOrder", info));
        }
        args.add(null);
        return get("infoEntry", args.toArray());
    }

    /**
     * The legacy path encodes through tapBindings.objects; all others go through the
     * registry-aware encoder.
     */
    private void emitPacket(Object protocolInfo, Object packet, Consumer<Object> sink) {
        if (tapBindings.legacy) {
            tapBindings.objects.encode(protocolInfo, packet, sink);
        } else {
            registries.encode(protocolInfo, packet, sink);
        }
    }

    /**
     * Non-legacy buffers are wrapped with the current registry access before the body sees them.
     */
    private void packetBuffer(Object currentRegistries, Consumer<Object> body) {
        if (tapBindings.legacy) {
            tapBindings.objects.packetBuffer(body);
        } else {
            registries.buffer(raw -> body.accept(get("registryBuffer", raw, currentRegistries)));
        }
    }

    /**
     * Sends feature flags, then registry data, then tags, then the finish packet, all in the
     * configuration phase; registry data goes to sink.registry instead of a plain frame.
     */
    private void emitConfiguration(Object channel, Object listener, Object currentRegistries,
            ReplayWorldSnapshot.Sink sink) {
        Object config = get("configProtocol");
        Consumer<Object> frame = raw -> sink.frame(channel, ReplayPacketTap.Phase.CONFIGURATION,
                sink.borrowDecoderInput(raw), false);
        emitPacket(config, get("featurePacket", get("flagNames", get("featureRegistry"), get("enabledFlags", listener))),
                frame);
        // A fresh empty set is passed on each call, so no registry state is carried over between
        // captures.
        registries.emit(currentRegistries, registries.dispatch(config), new HashSet<>(), true,
                raw -> sink.registry(channel, sink.borrowDecoderInput(raw)));
        Map<Object, Object> tags = new LinkedHashMap<>();
        // The stream is closed by the try block; registries with no tags are left out of the tag
        // map.
        try (Stream<?> all = (Stream<?>) get("registryStream", currentRegistries)) {
            all.forEach(entry -> {
                Object payload = get("tagsOf", get("registryValue", entry));
                if (!(Boolean) get("emptyTags", payload)) {
                    tags.put(get("registryKey", entry), payload);
                }
            });
        }
        emitPacket(config, get("tagPacket", tags), frame);
        emitPacket(config, get("finishConfig"), frame);
    }

    /**
     * Objectives are sent with mode 0, each followed by its scores, then display slots, then
     * teams, each team sent with true.
     */
    private void scoreboard(Object board, Consumer<Object> emit) {
        for (Object objective : (Collection<?>) get("objectives", board)) {
            emit.accept(get("objectivePacket", objective, 0));
            for (Object score : (Collection<?>) get("scores", board, objective)) {
                // The legacy score packet takes a change argument first; the newer one wraps
                // display and number format in Optionals, so nulls become empty.
                emit.accept(tapBindings.legacy
                        ? get("scorePacket", get("scoreChange"), get("objectiveName", objective), get("scoreOwner", score),
                                get("scoreValue", score))
                        : get("scorePacket", get("scoreOwner", score), get("objectiveName", objective),
                                get("scoreValue", score), Optional.ofNullable(get("scoreDisplay", score)),
                                Optional.ofNullable(get("scoreFormat", score))));
            }
        }
        // Legacy display slots are probed as the integers 0 through 18; newer ones use the display
        // enum constants, and empty slots are skipped.
        Object[] slots = tapBindings.legacy ? IntStream.range(0, 19).boxed().toArray() : types.get("displayType")
                .getEnumConstants();
        for (Object slot : slots) {
            Object objective = get("display", board, slot);
            if (objective != null) {
                emit.accept(get("displayPacket", slot, objective));
            }
        }
        for (Object team : (Collection<?>) get("teams", board)) {
            emit.accept(get("teamPacket", team, true));
        }
    }

}

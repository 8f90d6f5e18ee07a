/*
 * Drives a game client entirely through method handles resolved by symbol, exposing player, world,
 * window, latency, armor and effect state and composing optional feature ports. Required members
 * are bound first and any unresolved one aborts construction; optional groups go through optional
 * and group, which log and degrade to null or false instead. Every handle is adapted once in bind
 * to an all-Object signature, so the call overloads and invoke can use invokeExact chosen by
 * arity. Accessors test the group flags and nullable snapshots before touching members that may
 * never have been bound. feature answers capability queries from the ports registry, the gamma
 * port and the player context.
 */
package neutron.adapter.mc262.game;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodType;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import neutron.adapter.common.binding.ChatOutputPort;
import neutron.adapter.common.binding.ClientScheduler;
import neutron.adapter.common.binding.CounterInventory;
import neutron.adapter.common.binding.FoodValuesPort;
import neutron.adapter.common.binding.GammaPort;
import neutron.adapter.common.binding.HorseStatsPort;
import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.binding.MumblePosePort;
import neutron.adapter.common.binding.OptionalPorts;
import neutron.adapter.common.binding.PackOrganizerPort;
import neutron.adapter.common.binding.PlayerContextPort;
import neutron.adapter.common.binding.PlayerViewPort;
import neutron.adapter.common.binding.QuickplayPort;
import neutron.adapter.common.binding.Snapshots;
import neutron.adapter.common.binding.StatusPing;
import neutron.adapter.common.binding.TrackedInventoryPort;
import neutron.adapter.common.binding.UseDelayPort;
import neutron.adapter.common.pack.PackAssets;
import neutron.adapter.common.pack.PackSelection;
import neutron.adapter.common.world.WorldDayPort;
import neutron.spi.GameAccess;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.SessionEvents;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.ChatOutput;
import neutron.spi.port.FoodValues;
import neutron.spi.port.G2mHorse;
import neutron.spi.port.G2mMumblePose;
import neutron.spi.port.G2mPlayerContext;
import neutron.spi.port.GammaAccess;
import neutron.spi.port.OwnedGammaAccess;
import neutron.spi.port.PackOrganizerAccess;
import neutron.spi.port.PlayerViewAccess;
import neutron.spi.port.QuickplayAccess;
import neutron.spi.port.ScopedGammaAccess;
import neutron.spi.port.SelectedPackAccess;
import neutron.spi.port.TrackedInventory;
import neutron.spi.port.UseDelayAccess;
import neutron.spi.port.WorldDayAccess;
import neutron.spi.state.ItemState;
import neutron.spi.state.PlayerState;
import neutron.spi.state.PotionState;

/** The one 26.2–26.4 game adapter: bindings, game state, scheduler, and capability composition. */
public final class Mc262Game implements GameAccess {

    /**
     * Order follows the slot indices handed to armor's lookup: slot 0 is HEAD and slot 3 is FEET.
     */
    private static final Member[] ARMOR_SLOTS = {
        Member.HEAD, Member.CHEST, Member.LEGS, Member.FEET
    };

    /** Bound handles, each member resolved once. */
    private final EnumMap<Member, MethodHandle> handles = new EnumMap<>(Member.class);
    private final MemberBindings bindings;
    private final Host host;
    private final Object client;
    private final StatusPing statusPing;
    private final ClientScheduler scheduler;
    private final PlayerContextPort playerContext = new PlayerContextPort(this::level, this::player);
    private final OptionalPorts ports = new OptionalPorts();
    /**
     * Snapshots stay null when their group failed to bind, and every accessor that uses them
     * checks for null first.
     */
    private final Snapshots.Player position;
    private final Snapshots.Items items;
    private final Snapshots.Effects effects;
    /**
     * Each flag is true only when every member of its group resolved; the flag guards calls to
     * members that would otherwise be absent from handles.
     */
    private final boolean biome;
    private final boolean ping;
    private final boolean server;
    private final boolean name;
    private final PackAssets packAssets = new PackAssets(Mc262Game.class.getClassLoader());
    /**
     * Assigned as a side effect of the GammaAccess factory, so it stays null until that factory
     * has run to completion.
     */
    private GammaPort gammaPort;

    public Mc262Game(Host host, NameResolver names) {
        this.host = host;
        bindings = new MemberBindings(host, names);
        // Bound outside optional, so an unresolved symbol in this set propagates and no adapter is
        // built.
        bind(Member.INSTANCE, Member.PLAYER, Member.LEVEL, Member.GUI, Member.SCREEN,
                Member.FPS, Member.WINDOW, Member.SCALE, Member.LOCAL, Member.WIDTH, Member.HEIGHT,
                Member.GUI_WIDTH, Member.GUI_HEIGHT);
        client = Objects.requireNonNull(call(Member.INSTANCE), "Minecraft singleton");
        if (!host.clientClass().isInstance(client)) {
            throw new IllegalStateException("Unexpected Minecraft singleton");
        }
        scheduler = new ClientScheduler(bindings, client);
        name = group("player name", Member.NAME);
        ping = group("latency", Member.CONNECTION, Member.UUID, Member.INFO, Member.LATENCY);
        // Built only when the latency group resolved; its connection supplier yields null outside
        // a world or in singleplayer, so no status ping target exists there.
        statusPing = ping ? optional("status ping", () -> new StatusPing(host.releaseId(), bindings,
                () -> isInWorld() && !isSingleplayer() ? call(Member.CONNECTION, client) : null,
                this::serverAddress)) : null;
        server = group("server address", Member.SERVER, Member.ADDRESS);
        // KEY and ID also appear in other groups, which costs nothing because bind skips cached
        // members; a group that fails partway still leaves its earlier members cached.
        biome = group("biome", Member.POS, Member.LOADED, Member.BIOME, Member.KEY, Member.ID,
                Member.LANGUAGE_KEY, Member.TRANSLATE, Member.TEXT);
        // Any UnresolvedSymbolException from these members or from the snapshot leaves position
        // null, which withholds both playerState and the G2mPlayerContext feature.
        position = optional("position", () -> {
            bind(Member.DIMENSION, Member.ID, Member.ID_STRING);
            return new Snapshots.Player(bindings);
        });
        items = optional("armor", () -> {
            bind(Member.HEAD, Member.CHEST, Member.LEGS, Member.FEET, Member.EQUIPPED,
                    Member.ITEM_HOLDER, Member.KEY, Member.ID, Member.ID_STRING,
                    Member.HOVER, Member.TEXT);
            // An item id is read as stack to holder to resource key to id string, and its display
            // name as hover component to text.
            return new Snapshots.Items(bindings,
                    stack -> resource(holderLocation(call(Member.ITEM_HOLDER, stack))),
                    stack -> (String) call(Member.TEXT, call(Member.HOVER, stack)));
        });
        effects = optional("effects", () -> {
            bind(Member.EFFECT, Member.KEY, Member.ID, Member.ID_STRING,
                    Member.VALUE, Member.EFFECT_NAME, Member.TEXT);
            return new Snapshots.Effects(bindings,
                    effect -> resource(holderLocation(call(Member.EFFECT, effect))),
                    effect -> (String) call(Member.TEXT,
                            call(Member.EFFECT_NAME, call(Member.VALUE, call(Member.EFFECT, effect)))));
        });
        // Each port is registered with a factory and a logging callback for when it cannot be
        // made; feature later looks them up by interface.
        ports.bind(SelectedPackAccess.class, () -> new PackSelection(bindings, client, packAssets, host),
                error -> host.log("Pack display unavailable", error));
        // Ports that read item or effect snapshots are registered only when those snapshots were
        // built.
        if (items != null) {
            ports.bind(TrackedInventory.class, () ->
                    new TrackedInventoryPort(bindings, this::level, this::player, items, false),
                    error -> host.log("Item Tracker unavailable", error));
        }
        if (items != null && effects != null) {
            CounterInventory.bind(ports, bindings, this::player, items, effects, false,
                    error -> host.log("Inventory counters unavailable", error));
        }
        ports.bind(PackOrganizerAccess.class, () -> new PackOrganizerPort(bindings, client,
                        () -> call(Member.SCREEN, call(Member.GUI, client)), false),
                error -> host.log("Pack Organizer unavailable", error));
        ports.bind(QuickplayAccess.class,
                () -> new QuickplayPort(bindings, client, this, scheduler, this::level, true),
                error -> host.log("Quickplay unavailable", error));
        ports.bind(PlayerViewAccess.class, () -> new PlayerViewPort(bindings, client, this::player),
                error -> host.log("View Angles motion and perspective unavailable", error));
        ports.bind(G2mMumblePose.class, () -> new MumblePosePort(bindings, this::player),
                error -> host.log("Mumble Link unavailable", error));
        ports.bind(G2mHorse.class, () -> new HorseStatsPort(bindings, client, this::level, this::player,
                        "equine", "net/minecraft/core/Holder"),
                error -> host.log("Horse Stats unavailable", error));
        ports.bind(ChatOutput.class,
                () -> ChatOutputPort.bind(bindings, client), error -> host.log("Auto Text Hotkey unavailable", error));
        ports.bind(WorldDayAccess.class, () -> WorldDayPort.timeline(bindings, this::level),
                error -> host.log("World day unavailable", error));
        ports.bind(FoodValues.class, () -> FoodValuesPort.components(bindings, this::player),
                error -> host.log("Food values unavailable", error));
        ports.bind(UseDelayAccess.class,
                () -> new UseDelayPort(bindings, client),
                error -> host.log("Fast Use unavailable", error));
        // Keeping the created port in a field lets feature return the same object for
        // ScopedGammaAccess and OwnedGammaAccess, and lets restoreGamma reach it.
        ports.bind(GammaAccess.class, () -> gammaPort = new GammaPort(bindings, client, false, host, names),
                e -> host.log("Gamma unavailable", e));
    }

    /** Builds an optional feature, logging and returning null when one of its symbols is unresolved. */
    private <T> T optional(String feature, Supplier<T> factory) {
        // Only UnresolvedSymbolException is turned into null; any other failure still propagates
        // out of the constructor.
        try {
            return factory.get();
        } catch (UnresolvedSymbolException unavailable) {
            host.log(host.releaseId() + " " + feature + " unavailable", unavailable);
            return null;
        }
    }

    /** Binds a group of members, reporting whether all of them resolved. */
    private boolean group(String feature, Member... members) {
        // Boolean.TRUE serves only as a non-null marker, so the result is true exactly when every
        // member bound.
        return optional(feature, () -> {
            bind(members);
            return Boolean.TRUE;
        }) != null;
    }

    /** Binds each member exactly once, caching its handle. */
    private void bind(Member... members) {
        for (var member : members) {
            handles.computeIfAbsent(member, m -> {
                // A symbol containing "(" is bound as a method, static or virtual; anything else
                // is bound as a field getter.
                var field = !m.symbol.contains("(");
                var kind = field
                        ? (m.isStatic ? MemberBindings.Kind.GET_STATIC : MemberBindings.Kind.GET)
                        : (m.isStatic ? MemberBindings.Kind.STATIC : MemberBindings.Kind.VIRTUAL);
                // On 26.4 the biome lookup is re-homed by swapping "LevelReader#" for
                // "biome/BiomeResolver#"; every other member and release keeps its symbol.
                var symbol = m == Member.BIOME && host.releaseId().equals("26.4")
                        ? m.symbol.replace("LevelReader#", "biome/BiomeResolver#")
                        : m.symbol;
                // asFixedArity keeps variable-arity targets from collecting trailing arguments
                // into an array; the receiver counts as a parameter, so a virtual method with one
                // argument ends up typed (Object,Object)Object.
                var handle = bindings.bind(symbol, kind).asFixedArity();
                // Adapt to the uniform Object shape once at bind time, so every call site can use
                // a bare invokeExact.
                return handle.asType(MethodType.genericMethodType(handle.type().parameterCount()));
            });
        }
    }

    @SuppressWarnings("unchecked")
    <T> T call(Member member) {
        // The arity chosen here selects the invokeExact branch in invoke, with the receiver
        // counted as the first argument.
        return (T) invoke(member, new Object[0]);
    }

    @SuppressWarnings("unchecked")
    <T> T call(Member member, Object receiver) {
        return (T) invoke(member, new Object[]{receiver});
    }

    @SuppressWarnings("unchecked")
    <T> T call(Member member, Object receiver, Object arg) {
        return (T) invoke(member, new Object[]{receiver, arg});
    }

    /** Every handle is bound adapted to the uniform Object shape, so the exact calls below match
     *  its descriptor for the given arity. */
    private Object invoke(Member member, Object[] args) {
        // A member never passed to bind has no handle, so the invocation below fails with
        // NullPointerException; that is why callers check group flags first.
        var handle = handles.get(member);
        try {
            return switch (args.length) {
                case 0 -> handle.invokeExact();
                case 1 -> handle.invokeExact(args[0]);
                case 2 -> handle.invokeExact(args[0], args[1]);
                default -> throw new AssertionError(member);
            };
        } catch (RuntimeException | Error failure) {
            throw failure;
        } catch (Throwable failure) {
            throw new IllegalStateException(member.symbol, failure);
        }
    }

    public ClassLoader assets() {
        return packAssets;
    }

    public void invalidatePackAssets() {
        packAssets.clear();
    }

    public Object minecraft() {
        return client;
    }

    public void closePlayerContext() {
        playerContext.close();
    }

    public Object level() {
        return call(Member.LEVEL, client);
    }

    public Object window() {
        return call(Member.WINDOW, client);
    }

    public ClientScheduler clientThread() {
        return scheduler;
    }

    public <T> Optional<T> feature(Class<T> type) {
        // Gamma views bypass the ports registry and stay empty until the gamma factory has
        // assigned gammaPort.
        if (type == ScopedGammaAccess.class || type == OwnedGammaAccess.class) {
            return Optional.ofNullable(gammaPort).map(type::cast);
        }
        // The player context is offered only when the position snapshot bound; otherwise the query
        // falls through to the registry.
        if (type == G2mPlayerContext.class && position != null) {
            return Optional.of(type.cast(playerContext));
        }
        return ports.feature(type);
    }

    public Object player() {
        // The player is read only when a level exists, so without a level both player and
        // isInWorld report absence.
        return level() == null ? null : call(Member.PLAYER, client);
    }

    private String resource(Object location) {
        return location == null ? null : (String) call(Member.ID_STRING, location);
    }

    private Object holderLocation(Object holder) {
        var key = (Optional<?>) call(Member.KEY, holder);
        // An empty resource key yields null, which resource and biomeName in turn pass on as null.
        return key.isEmpty() ? null : call(Member.ID, key.get());
    }

    @Override
    public boolean isInWorld() {
        return player() != null;
    }

    @Override
    public boolean isScreenOpen() {
        return call(Member.SCREEN, call(Member.GUI, client)) != null;
    }

    @Override
    public boolean isSingleplayer() {
        return (boolean) call(Member.LOCAL, client);
    }

    public int fps() {
        return (int) call(Member.FPS, client);
    }

    public double guiScale() {
        // The scale member is read as an int and widened to double.
        return (int) call(Member.SCALE, window());
    }

    public String playerName() {
        var player = player();
        return name && player != null ? (String) call(Member.NAME, player) : null;
    }

    /** Window dimensions with conversion from GUI-scaled coordinates to framebuffer pixels. */
    public record Size(int width, int height, int guiWidth, int guiHeight) {
        float pixelX(double x) {
            // Scales by framebuffer over GUI size: width 1920 and guiWidth 480 map x = 100 to
            // 400.0, and a zero guiWidth gives 0 instead of dividing by zero.
            return guiWidth > 0 ? (float)(x * width / guiWidth) : 0.0f;
        }

        float pixelY(double y) {
            return guiHeight > 0 ? (float)(y * height / guiHeight) : 0.0f;
        }
    }

    public Size size() {
        var window = window();
        return new Size(
                (int) call(Member.WIDTH, window), (int) call(Member.HEIGHT, window),
                (int) call(Member.GUI_WIDTH, window), (int) call(Member.GUI_HEIGHT, window));
    }

    /** Returns an action that closes the key binds screen when it is the open screen. */
    Runnable controlsInvalidator() {
        // SET_SCREEN is bound here outside optional, so an unresolved symbol reaches the caller
        // rather than being logged.
        var controls = bindings.type(
                "net/minecraft/client/gui/screens/options/controls/KeyBindsScreen");
        bind(Member.SET_SCREEN);
        return () -> {
            var gui = call(Member.GUI, client);
            if (controls.isInstance(call(Member.SCREEN, gui))) {
                // Passing null as the new screen clears it, and only when the current screen is an
                // instance of the key binds screen type.
                call(Member.SET_SCREEN, gui, (Object) null);
            }
        };
    }

    private String biomeName(Object player, Object level) {
        // Returns null when the biome group is unbound or the player's position is not loaded;
        // otherwise the location becomes a "biome"-prefixed translation key, is translated, and is
        // rendered to text.
        if (!biome) {
            return null;
        }
        var pos = call(Member.POS, player);
        if (!(boolean) call(Member.LOADED, level, pos)) {
            return null;
        }
        var location = holderLocation(call(Member.BIOME, level, pos));
        return location == null ? null
                : (String) call(Member.TEXT,
                        call(Member.TRANSLATE, call(Member.LANGUAGE_KEY, location, "biome")));
    }

    public PlayerState playerState() {
        var player = player();
        if (position == null || player == null) {
            return null;
        }
        var level = level();
        return position.read(
                player,
                biomeName(player, level),
                resource(call(Member.ID, call(Member.DIMENSION, level))));
    }

    public ItemState[] armor() {
        var player = player();
        // Gives an empty array rather than null when armor members are unbound or no player
        // exists.
        return items == null || player == null
                ? new ItemState[0]
                : items.armor(slot -> call(Member.EQUIPPED, player, call(ARMOR_SLOTS[slot])));
    }

    public List<PotionState> potions() {
        return effects == null ? List.of() : effects.read(player());
    }

    /**
     * -1 means unknown: the latency group is unbound, there is no player, or there is no
     * connection.
     */
    public int ping() {
        var player = player();
        if (!ping || player == null) {
            return -1;
        }
        var connection = call(Member.CONNECTION, client);
        if (connection == null) {
            return -1;
        }
        // Prefer the status-ping measurement; fall back to the player list latency.
        var measured = statusPing != null && !isSingleplayer() ? statusPing.value(connection) : -1;
        if (measured >= 0) {
            return measured;
        }
        var info = call(Member.INFO, connection, call(Member.UUID, player));
        return info == null ? -1 : (int) call(Member.LATENCY, info);
    }

    public SessionEvents pingEvents(SessionEvents events) {
        // Without a status ping the events pass through unwrapped.
        return statusPing == null ? events : statusPing.events(events);
    }

    public void closePing() {
        if (statusPing != null) {
            statusPing.close();
        }
    }

    public String serverAddress() {
        // Null in singleplayer, outside a world, or when the server-address members did not bind.
        if (!server || !isInWorld() || isSingleplayer()) {
            return null;
        }
        var data = call(Member.SERVER, client);
        return data == null ? null : (String) call(Member.ADDRESS, data);
    }

    /** Restores gamma changed through the gamma port, if one was bound. */
    void restoreGamma() {
        // No-op when the gamma factory has not run, since there is then nothing to restore.
        if (gammaPort != null) {
            gammaPort.restoreGamma();
        }
    }
}

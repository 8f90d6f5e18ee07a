/*
 * The game adapter shared by the 1.20.1, 1.21.4, 1.21.11 and 26.1 releases: drives the game client
 * through method handles resolved by symbol, exposing player, world, screen, window, latency, armor
 * and effect state and composing the optional feature ports all of them offer. Each release
 * subclass passes the symbols it spells its own way (resource ids, item and effect holders), says
 * whether the window is bound, and binds its own extra ports. Required members are bound first and
 * any unresolved one aborts construction; optional groups go through optional and group, which log
 * and degrade to null or false instead. Every handle is adapted once in bind to an all-Object
 * signature, so call can use invokeExact chosen by arity. The current screen is kept on the client
 * itself (Minecraft#screen and setScreen). feature answers capability queries from the ports
 * registry, the gamma port and the player context.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodType;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import neutron.adapter.common.pack.PackAssets;
import neutron.adapter.common.pack.PackSelection;
import neutron.spi.GameAccess;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.SessionEvents;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.ChatOutput;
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
import neutron.spi.state.ItemState;
import neutron.spi.state.PlayerState;
import neutron.spi.state.PotionState;

/** One release's game adapter: bindings, game state, scheduler, and capability composition. */
public abstract class ModernGame implements GameAccess {

    /**
     * The game symbols the adapters bind; a symbol without "(" is a field and is read. A member
     * without a symbol here is spelled by each release that binds it.
     */
    protected enum Member {
        INSTANCE("net/minecraft/client/Minecraft#getInstance()Lnet/minecraft/client/Minecraft;", true),
        PLAYER("net/minecraft/client/Minecraft#player"),
        LEVEL("net/minecraft/client/Minecraft#level"),
        SCREEN("net/minecraft/client/Minecraft#screen"),
        FPS("net/minecraft/client/Minecraft#getFps()I"),
        LOCAL("net/minecraft/client/Minecraft#hasSingleplayerServer()Z"),
        WINDOW("net/minecraft/client/Minecraft#getWindow()Lcom/mojang/blaze3d/platform/Window;"),
        SCALE("com/mojang/blaze3d/platform/Window#getGuiScale()I"),
        WIDTH("com/mojang/blaze3d/platform/Window#getWidth()I"),
        HEIGHT("com/mojang/blaze3d/platform/Window#getHeight()I"),
        GUI_WIDTH("com/mojang/blaze3d/platform/Window#getGuiScaledWidth()I"),
        GUI_HEIGHT("com/mojang/blaze3d/platform/Window#getGuiScaledHeight()I"),
        SET_SCREEN("net/minecraft/client/Minecraft#setScreen(Lnet/minecraft/client/gui/screens/Screen;)V"),
        NAME("net/minecraft/world/entity/Entity#getScoreboardName()Ljava/lang/String;"),
        CONNECTION("net/minecraft/client/Minecraft#getConnection()"
                + "Lnet/minecraft/client/multiplayer/ClientPacketListener;"),
        UUID("net/minecraft/world/entity/Entity#getUUID()Ljava/util/UUID;"),
        INFO("net/minecraft/client/multiplayer/ClientPacketListener#getPlayerInfo(Ljava/util/UUID;)"
                + "Lnet/minecraft/client/multiplayer/PlayerInfo;"),
        LATENCY("net/minecraft/client/multiplayer/PlayerInfo#getLatency()I"),
        SERVER("net/minecraft/client/Minecraft#getCurrentServer()Lnet/minecraft/client/multiplayer/ServerData;"),
        ADDRESS("net/minecraft/client/multiplayer/ServerData#ip"),
        POS("net/minecraft/world/entity/Entity#blockPosition()Lnet/minecraft/core/BlockPos;"),
        LOADED("net/minecraft/world/level/Level#isLoaded(Lnet/minecraft/core/BlockPos;)Z"),
        BIOME("net/minecraft/world/level/LevelReader#getBiome(Lnet/minecraft/core/BlockPos;)"
                + "Lnet/minecraft/core/Holder;"),
        /** The resource id's language key, the key's id and the id's text: spelled by each release. */
        LANGUAGE_KEY(null),
        TRANSLATE("net/minecraft/network/chat/Component#translatable(Ljava/lang/String;)"
                + "Lnet/minecraft/network/chat/MutableComponent;", true),
        TEXT("net/minecraft/network/chat/Component#getString()Ljava/lang/String;"),
        KEY("net/minecraft/core/Holder#unwrapKey()Ljava/util/Optional;"),
        ID(null),
        ID_STRING(null),
        DIMENSION("net/minecraft/world/level/Level#dimension()Lnet/minecraft/resources/ResourceKey;"),
        /** The registry id of an item or an effect, where a release reads ids from the registries. */
        REGISTRY_KEY(null),
        HEAD("net/minecraft/world/entity/EquipmentSlot#HEAD", true),
        CHEST("net/minecraft/world/entity/EquipmentSlot#CHEST", true),
        LEGS("net/minecraft/world/entity/EquipmentSlot#LEGS", true),
        FEET("net/minecraft/world/entity/EquipmentSlot#FEET", true),
        EQUIPPED("net/minecraft/world/entity/LivingEntity#getItemBySlot("
                + "Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"),
        /** The item registry and a stack's item, or a stack's item holder: spelled by each release. */
        ITEMS(null, true),
        ITEM(null),
        ITEM_HOLDER(null),
        HOVER("net/minecraft/world/item/ItemStack#getHoverName()Lnet/minecraft/network/chat/Component;"),
        /** The effect registry and an effect instance's effect: spelled by each release. */
        EFFECTS(null, true),
        EFFECT(null),
        VALUE("net/minecraft/core/Holder#value()Ljava/lang/Object;"),
        EFFECT_NAME("net/minecraft/world/effect/MobEffect#getDisplayName()Lnet/minecraft/network/chat/Component;");

        final String symbol;
        final boolean isStatic;

        Member(String symbol) {
            this(symbol, false);
        }

        Member(String symbol, boolean isStatic) {
            this.symbol = symbol;
            this.isStatic = isStatic;
        }
    }

    /** Slot 0 is HEAD and slot 3 is FEET, the order armor's lookup hands out. */
    private static final Member[] ARMOR_SLOTS = {Member.HEAD, Member.CHEST, Member.LEGS, Member.FEET};

    private final EnumMap<Member, MethodHandle> handles = new EnumMap<>(Member.class);
    /** The release's own symbols, taking the place of the shared ones. */
    private final Map<Member, String> symbols;
    protected final MemberBindings bindings;
    protected final Host host;
    protected final Object client;
    private final StatusPing statusPing;
    private final ClientScheduler scheduler;
    private final PlayerContextPort playerContext = new PlayerContextPort(this::level, this::player);
    protected final OptionalPorts ports = new OptionalPorts();
    /** Null when their group failed to bind. */
    private final Snapshots.Player position;
    protected final Snapshots.Items items;
    protected final Snapshots.Effects effects;
    /** True only when every member of the group resolved. */
    private final boolean biome, ping, server, name;
    protected final PackAssets packAssets = new PackAssets(getClass().getClassLoader());
    /** Set by the GammaAccess factory, so null until that port is first asked for. */
    private GammaPort gammaPort;

    /**
     * Binds the game. symbols holds the release's own spellings; window says whether the window
     * members are required; legacyCounters goes to the inventory counters; horsePackage and
     * attributeType go to the horse stats.
     */
    protected ModernGame(Host host, NameResolver names, Map<Member, String> symbols, boolean window,
            boolean legacyCounters, String horsePackage, String attributeType) {
        this.host = host;
        this.symbols = symbols;
        bindings = new MemberBindings(host, names);
        // Bound outside optional: an unresolved symbol here leaves no adapter.
        if (window) {
            bind(Member.INSTANCE, Member.PLAYER, Member.LEVEL, Member.SCREEN, Member.FPS, Member.WINDOW,
                    Member.SCALE, Member.LOCAL, Member.WIDTH, Member.HEIGHT, Member.GUI_WIDTH, Member.GUI_HEIGHT);
        } else {
            bind(Member.INSTANCE, Member.PLAYER, Member.LEVEL, Member.SCREEN, Member.FPS, Member.LOCAL);
        }
        client = Objects.requireNonNull(call(Member.INSTANCE), "Minecraft singleton");
        if (!host.clientClass().isInstance(client)) {
            throw new IllegalStateException("Unexpected Minecraft singleton");
        }
        scheduler = new ClientScheduler(bindings, client);
        name = group("player name", Member.NAME);
        ping = group("latency", Member.CONNECTION, Member.UUID, Member.INFO, Member.LATENCY);
        // The connection is offered to the status ping only in a multiplayer world.
        statusPing = ping ? optional("status ping", () -> new StatusPing(host.releaseId(), bindings,
                () -> isInWorld() && !isSingleplayer() ? call(Member.CONNECTION, client) : null,
                this::serverAddress)) : null;
        server = group("server address", Member.SERVER, Member.ADDRESS);
        biome = group("biome", Member.POS, Member.LOADED, Member.BIOME, Member.KEY, Member.ID,
                Member.LANGUAGE_KEY, Member.TRANSLATE, Member.TEXT);
        position = optional("position", () -> {
            bind(Member.DIMENSION, Member.ID, Member.ID_STRING);
            return new Snapshots.Player(bindings);
        });
        items = optional("armor", this::bindItems);
        effects = optional("effects", this::bindEffects);
        // Each port is made on its first query and logged, not thrown, when it cannot be made.
        ports.bind(SelectedPackAccess.class, () -> new PackSelection(bindings, client, packAssets, host),
                error -> host.log("Pack display unavailable", error));
        if (items != null) {
            ports.bind(TrackedInventory.class,
                    () -> new TrackedInventoryPort(bindings, this::level, this::player, items, false),
                    error -> host.log("Item Tracker unavailable", error));
        }
        if (items != null && effects != null) {
            CounterInventory.bind(ports, bindings, this::player, items, effects, legacyCounters,
                    error -> host.log("Inventory counters unavailable", error));
        }
        ports.bind(PackOrganizerAccess.class,
                () -> new PackOrganizerPort(bindings, client, this::currentScreen, false),
                error -> host.log("Pack Organizer unavailable", error));
        ports.bind(QuickplayAccess.class,
                () -> new QuickplayPort(bindings, client, this, scheduler, this::level, true),
                error -> host.log("Quickplay unavailable", error));
        ports.bind(PlayerViewAccess.class, () -> new PlayerViewPort(bindings, client, this::player),
                error -> host.log("View Angles motion and perspective unavailable", error));
        ports.bind(G2mMumblePose.class, () -> new MumblePosePort(bindings, this::player),
                error -> host.log("Mumble Link unavailable", error));
        ports.bind(G2mHorse.class, () -> new HorseStatsPort(bindings, client, this::level, this::player,
                        horsePackage, attributeType),
                error -> host.log("Horse Stats unavailable", error));
        ports.bind(ChatOutput.class, () -> ChatOutputPort.bind(bindings, client),
                error -> host.log("Auto Text Hotkey unavailable", error));
        ports.bind(UseDelayAccess.class, () -> new UseDelayPort(bindings, client),
                error -> host.log("Fast Use unavailable", error));
        // Kept in a field, so the scoped and owned gamma views and restoreGamma reach the same port.
        ports.bind(GammaAccess.class, () -> gammaPort = new GammaPort(bindings, client, false, host, names),
                error -> host.log("Gamma unavailable", error));
    }

    /**
     * The armor snapshot, run during construction: an item's id goes stack to holder to resource
     * key to id string; its name is the hover text.
     */
    protected Snapshots.Items bindItems() {
        bind(Member.HEAD, Member.CHEST, Member.LEGS, Member.FEET, Member.EQUIPPED, Member.ITEM_HOLDER,
                Member.KEY, Member.ID, Member.ID_STRING, Member.HOVER, Member.TEXT);
        return new Snapshots.Items(bindings,
                stack -> resource(holderLocation(call(Member.ITEM_HOLDER, stack))),
                stack -> (String) call(Member.TEXT, (Object) call(Member.HOVER, stack)));
    }

    /** The effects snapshot, run during construction: ids and names through the effect's holder. */
    protected Snapshots.Effects bindEffects() {
        bind(Member.EFFECT, Member.KEY, Member.ID, Member.ID_STRING, Member.VALUE, Member.EFFECT_NAME,
                Member.TEXT);
        return new Snapshots.Effects(bindings,
                effect -> resource(holderLocation(call(Member.EFFECT, effect))),
                effect -> (String) call(Member.TEXT,
                        (Object) call(Member.EFFECT_NAME,
                                (Object) call(Member.VALUE, (Object) call(Member.EFFECT, effect)))));
    }

    /** Builds an optional feature, logging and returning null when one of its symbols is unresolved. */
    private <T> T optional(String feature, Supplier<T> factory) {
        try {
            return factory.get();
        } catch (UnresolvedSymbolException unavailable) {
            host.log(host.releaseId() + " " + feature + " unavailable", unavailable);
            return null;
        }
    }

    /** Binds a group of members, reporting whether all of them resolved. */
    private boolean group(String feature, Member... members) {
        return optional(feature, () -> {
            bind(members);
            return Boolean.TRUE;
        }) != null;
    }

    private String symbol(Member member) {
        return symbols.getOrDefault(member, member.symbol);
    }

    /** Binds each member once, adapting its handle to take and return Object. */
    protected final void bind(Member... members) {
        for (var member : members) {
            handles.computeIfAbsent(member, m -> {
                var symbol = symbol(m);
                boolean field = !symbol.contains("(");
                var kind = field
                        ? (m.isStatic ? MemberBindings.Kind.GET_STATIC : MemberBindings.Kind.GET)
                        : (m.isStatic ? MemberBindings.Kind.STATIC : MemberBindings.Kind.VIRTUAL);
                var handle = bindings.bind(symbol, kind).asFixedArity();
                return handle.asType(MethodType.genericMethodType(handle.type().parameterCount()));
            });
        }
    }

    @SuppressWarnings("unchecked")
    protected final <T> T call(Member member, Object... args) {
        // A member never bound has no handle; callers check the group flags first.
        var handle = handles.get(member);
        try {
            return (T) switch (args.length) {
                case 0 -> handle.invokeExact();
                case 1 -> handle.invokeExact(args[0]);
                case 2 -> handle.invokeExact(args[0], args[1]);
                default -> throw new AssertionError(member);
            };
        } catch (RuntimeException | Error failure) {
            throw failure;
        } catch (Throwable failure) {
            throw new IllegalStateException(symbol(member), failure);
        }
    }

    /** The class loader images are read from, with the pack icons made at run time. */
    public PackAssets assets() {
        return packAssets;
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

    /** The game's current screen, or null. */
    public Object currentScreen() {
        return call(Member.SCREEN, client);
    }

    public ClientScheduler clientThread() {
        return scheduler;
    }

    public <T> Optional<T> feature(Class<T> type) {
        // The gamma views are the GammaAccess port itself, once it has been made.
        if (type == ScopedGammaAccess.class || type == OwnedGammaAccess.class) {
            return Optional.ofNullable(gammaPort).map(type::cast);
        }
        if (type == G2mPlayerContext.class && position != null) {
            return Optional.of(type.cast(playerContext));
        }
        return ports.feature(type);
    }

    public Object player() {
        // Without a level there is no player, whatever the client still holds.
        return level() == null ? null : call(Member.PLAYER, client);
    }

    protected final String resource(Object location) {
        return location == null ? null : (String) call(Member.ID_STRING, location);
    }

    private Object holderLocation(Object holder) {
        var key = (Optional<?>) call(Member.KEY, holder);
        return key.isEmpty() ? null : call(Member.ID, key.get());
    }

    @Override
    public boolean isInWorld() {
        return player() != null;
    }

    @Override
    public boolean isScreenOpen() {
        return currentScreen() != null;
    }

    @Override
    public boolean isSingleplayer() {
        return (boolean) call(Member.LOCAL, client);
    }

    @Override
    public int fps() {
        return (int) call(Member.FPS, client);
    }

    public double guiScale() {
        return (int) call(Member.SCALE, window());
    }

    @Override
    public String playerName() {
        var player = player();
        return name && player != null ? (String) call(Member.NAME, player) : null;
    }

    /** Framebuffer size in pixels and the GUI-scaled size of the window. */
    public record Size(int width, int height, int guiWidth, int guiHeight) {
        /** GUI x in framebuffer pixels: 100 at 480 GUI units over 1920 pixels is 400; 0 without a GUI. */
        public float pixelX(double x) {
            return guiWidth > 0 ? (float) (x * width / guiWidth) : 0f;
        }

        public float pixelY(double y) {
            return guiHeight > 0 ? (float) (y * height / guiHeight) : 0f;
        }
    }

    public Size size() {
        var window = window();
        return new Size((int) call(Member.WIDTH, window), (int) call(Member.HEIGHT, window),
                (int) call(Member.GUI_WIDTH, window), (int) call(Member.GUI_HEIGHT, window));
    }

    /** An action that closes the key binds screen, of the class named controlsScreen, when it is open. */
    protected final Runnable controlsInvalidator(String controlsScreen) {
        // Bound here, outside optional, so an unresolved symbol reaches the caller.
        var controls = bindings.type(controlsScreen);
        bind(Member.SET_SCREEN);
        return () -> {
            if (controls.isInstance(currentScreen())) call(Member.SET_SCREEN, client, null);
        };
    }

    /** The translated name of the biome at the player, or null when unbound or not loaded. */
    private String biomeName(Object player, Object level) {
        if (!biome) return null;
        var pos = call(Member.POS, player);
        if (!(boolean) call(Member.LOADED, level, pos)) return null;
        var location = holderLocation(call(Member.BIOME, level, pos));
        return location == null ? null
                : (String) call(Member.TEXT,
                        (Object) call(Member.TRANSLATE, (Object) call(Member.LANGUAGE_KEY, location, "biome")));
    }

    @Override
    public PlayerState playerState() {
        var player = player();
        if (position == null || player == null) return null;
        var level = level();
        return position.read(player, biomeName(player, level),
                resource(call(Member.ID, (Object) call(Member.DIMENSION, level))));
    }

    @Override
    public ItemState[] armor() {
        var player = player();
        return items == null || player == null
                ? new ItemState[0]
                : items.armor(slot -> call(Member.EQUIPPED, player, call(ARMOR_SLOTS[slot])));
    }

    @Override
    public List<PotionState> potions() {
        return effects == null ? List.of() : effects.read(player());
    }

    /** The status ping's measurement, else the player list latency; -1 when unknown. */
    @Override
    public int ping() {
        var player = player();
        if (!ping || player == null) return -1;
        var connection = call(Member.CONNECTION, client);
        if (connection == null) return -1;
        var measured = statusPing != null && !isSingleplayer() ? statusPing.value(connection) : -1;
        if (measured >= 0) return measured;
        var info = call(Member.INFO, connection, call(Member.UUID, player));
        return info == null ? -1 : (int) call(Member.LATENCY, info);
    }

    /** The events with the status ping's tick added, or the events themselves without one. */
    public SessionEvents pingEvents(SessionEvents events) {
        return statusPing == null ? events : statusPing.events(events);
    }

    public void closePing() {
        if (statusPing != null) statusPing.close();
    }

    @Override
    public String serverAddress() {
        if (!server || !isInWorld() || isSingleplayer()) return null;
        var data = call(Member.SERVER, client);
        return data == null ? null : (String) call(Member.ADDRESS, data);
    }

    /** Puts back gamma changed through the gamma port, if it was made. */
    public void restoreGamma() {
        if (gammaPort != null) gammaPort.restoreGamma();
    }
}

/*
 * Attaches either the sky/time hooks or the weather hooks, chosen by the sky flag, and drives them
 * through a relay that is handed a channel-to-value filter. The constructor resolves game members,
 * defines or loads the relay and prepares one VisualInstallation from patches; install attaches
 * it. time and weather turn a policy into a filter through timeFilter or weatherFilter and keep it
 * in policyFilter. The relay sees that filter only while the hooks are active and available, and
 * null otherwise. restore publishes null, closes the instance and removes the hooks.
 */
package neutron.adapter.common.visual;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleBinaryOperator;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.SkyTimeAccess;
import neutron.spi.port.WeatherStyleAccess;

/**
 * Attaches the sky/time or weather hooks and publishes the active policy through the relay.
 *
 * <p>The relay receives a callback that maps a channel and its vanilla value to the value to
 * use.</p>
 */
final class SkyWeatherHooks {

    static final String RELAY = "neutron/bridge/SkyWeatherRelay";
    static final String PRECIP = "net/minecraft/world/level/biome/Biome$Precipitation";
    /**
     * Channel numbers shared by the filters and the edits; the filters receive them as doubles.
     */
    static final int STARS = 8;
    static final int HORIZON = 9;
    static final int MODE = 10;
    static final int COLOR = 11;
    static final int RED = 12;
    static final int CAN_PRECIPITATE = 15;

    /**
     * Random key sent with every relay call and given to the installation, so the relay and the
     * hooks share one value.
     */
    private final long token = ThreadLocalRandom.current().nextLong();
    private final boolean sky;
    private final VisualInstallation installation;
    private final Method bind;

    /* Tells whether the client currently shows the overworld; only set for the sky hooks. */
    private final BooleanSupplier overworld;

    /**
     * closed stays true once restore has run; active records whether the policy is currently
     * published.
     */
    private boolean closed, active;
    /**
     * Last filter set through time or weather, kept while inactive so that active(true) can
     * publish it again.
     */
    private DoubleBinaryOperator policyFilter;

    SkyWeatherHooks(final Host host, final NameResolver names, final boolean sky)
            throws ReflectiveOperationException, java.io.IOException {
        this.sky = sky;
        final MemberBindings bindings = new MemberBindings(host, names);
        if (sky) {
            // The supplier captures the client instance and the OVERWORLD key once; on each call
            // it compares the dimension with that key by reference.
            final Object minecraft = MemberBindings.call(bindings.bind(
                    "net/minecraft/client/Minecraft#getInstance()Lnet/minecraft/client/Minecraft;",
                    MemberBindings.Kind.STATIC));
            final Object expected = MemberBindings.call(bindings.bind(
                    "net/minecraft/world/level/Level#OVERWORLD", MemberBindings.Kind.GET_STATIC));
            final MethodHandle level = bindings.bind(
                    "net/minecraft/client/Minecraft#level", MemberBindings.Kind.GET);
            final MethodHandle current = bindings.bind(
                    "net/minecraft/world/level/Level#dimension()"
                            + "Lnet/minecraft/resources/ResourceKey;", MemberBindings.Kind.VIRTUAL);
            overworld = () -> {

                /* No level loaded counts as not the overworld. */
                final Object active = MemberBindings.call(level, minecraft);
                return active != null && MemberBindings.call(current, active) == expected;
            };
        } else {
            overworld = null;
        }
        final ClassLoader loader = host.clientClass().getClassLoader();
        final Class<?> owner = Class.forName("neutron.bridge.Bridge", false, loader);

        /* Defines the relay next to the bridge anchor when the loader does not have it yet. */
        Class<?> relay;
        // Synchronizing on the bridge anchor makes the lookup-then-define step atomic, so the
        // relay is defined at most once in that loader.
        synchronized (owner) {
            try {
                relay = Class.forName(RELAY.replace('/', '.'), false, loader);
            } catch (final ClassNotFoundException absent) {
                try (final var input = SkyWeatherHooks.class
                        .getResourceAsStream("/" + RELAY + ".class")) {
                    if (input == null) {
                        throw new java.io.IOException("Missing sky/weather relay", absent);
                    }
                    relay = MethodHandles.privateLookupIn(owner, MethodHandles.lookup())
                            .defineClass(input.readAllBytes());
                }
            }
        }
        // Static bind(long, boolean, DoubleBinaryOperator) on the relay; every call also carries
        // the sky flag.
        bind = relay.getMethod("bind", long.class, boolean.class, DoubleBinaryOperator.class);
        // The installation is built here, but it attaches only when install is called.
        installation = new VisualInstallation(host.instrumentation(), bindings, names, token,
                patches(host.releaseId(), sky));
    }

    void install() throws java.lang.instrument.UnmodifiableClassException {
        installation.install();
    }

    boolean available() {
        // Turns false for good after restore, or when the installation has recorded a failure.
        return !closed && installation.failure == null;
    }

    /**
     * Order matters: publish does nothing once closed is set, so the null callback is sent before
     * closing and before the hooks are removed.
     */
    void restore() throws java.lang.instrument.UnmodifiableClassException {
        policyFilter = null;
        publish(null);
        closed = true;
        installation.restore();
    }

    private void publish(final DoubleBinaryOperator callback) {
        if (closed) {
            return;
        }
        try {
            bind.invoke(null, token, sky, callback);
        } catch (final ReflectiveOperationException failure) {
            throw new IllegalStateException("Sky/weather relay", failure);
        }
    }

    void active(final boolean value) {

        /* Publishes the kept policy only while the feature is active. */
        final boolean next = value && available();
        // Only a change in the effective state publishes. For example, active(true) while the
        // installation has failed leaves next false and sends nothing new.
        if (active != next && !closed) {
            active = next;
            publish(active ? policyFilter : null);
        }
    }

    private void policy(final DoubleBinaryOperator callback) {
        if (closed) {
            return;
        }
        // The filter is stored even while inactive, and published only when active and available.
        policyFilter = callback;
        publish(active && available() ? callback : null);
    }

    void time(final SkyTimeAccess.Policy policy) {
        policy(policy == null ? null : timeFilter(policy, overworld));
    }

    /* Derives the sky values from the policy's time of day instead of the world clock. */
    static DoubleBinaryOperator timeFilter(final SkyTimeAccess.Policy policy,
                                           final BooleanSupplier overworld) {

        return (channel, vanilla) -> {

            /* Other dimensions keep their vanilla values. */
            if (!overworld.getAsBoolean()) {
                return vanilla;
            }
            if (channel == HORIZON) {
                return policy.horizon(vanilla);
            }
            // Maps the policy's ticks to a sun angle. Ticks 6000 give phase 0, w 0, a 0, turns 0
            // and sun 0; ticks 18000 give phase 0.5, w 0.5, a 0.5, turns 0.5 and sun π. Because w
            // is the fractional part, ticks wrap every 24000.
            final double phase = policy.ticks() / 24000.0 - 0.25;
            final double w = phase - Math.floor(phase);
            final double a = (1.0 - Math.cos(Math.PI * w)) / 2.0;
            final double turns = (2.0 * w + a) / 3.0;
            final double sun = turns * 2.0 * Math.PI;
            /* Star brightness from the sun angle. */
            if (channel == STARS) {
                // Clamps 0.25 - 2cos(sun) to [0, 1] and returns half its square: sun 0 gives 0,
                // and sun π gives clamp(2.25) = 1 and so 0.5.
                final double nebula = Math.max(0.0,
                        Math.min(1.0, 0.25 - 2.0 * Math.cos(sun)));
                return nebula * nebula * 0.5;
            }

            /* Channel 3 takes the angle in turns, channel 7 the opposite angle in radians. */
            if (channel == 3.0) {
                return turns;
            }
            return channel == 7.0 ? sun + Math.PI : sun;
        };
    }

    void weather(final WeatherStyleAccess.Policy policy) {
        policy(policy == null ? null : weatherFilter(policy));
    }

    static DoubleBinaryOperator weatherFilter(final WeatherStyleAccess.Policy policy) {

        // The channel is truncated to int before dispatch; only the color channel and the default
        // branch use vanilla.
        return (channel, vanilla) -> switch ((int) channel) {
            case 5 -> policy.strength(false);
            case 6 -> policy.strength(true);
            case MODE -> "Snow".equals(policy.mode()) ? 2.0 : 1.0;
            /* Keeps the vanilla alpha and takes the RGB from the tint. */
            case COLOR -> (int) vanilla & 0xFF000000 | policy.tint() & 0x00FFFFFF;
            case CAN_PRECIPITATE -> 1.0;
            /* Scales the vanilla component by the matching byte of the tint. */
            default -> {
                // Channels 12, 13 and 14 read the tint's bits at 16, 8 and 0. For example, tint
                // 0x00FF8000 leaves channel 12 at vanilla and scales channel 13 by 128/255.
                final int shift = 8 * (14 - (int) channel);
                final double strength = policy.tint() >> shift & 0xFF;
                yield vanilla * strength / 255.0;
            }
        };
    }

    /**
     * Starts from the release's shared edits for this feature, turning FIELD_WRITE edits into
     * MODULE_FIELD and all others into MODULE_CALL, with method, operand, receiver, channel and
     * count unchanged. The sky branch reads edits.get(0) and the weather branch the last edit, so
     * at least one matching edit must exist.
     */
    static List<VisualPatch> patches(final String release, final boolean sky) {
        final VisualSession.Feature feature = sky ? VisualSession.Feature.SKY_TIME
                : VisualSession.Feature.WEATHER;
        final List<VisualPatch> edits = new ArrayList<>();
        for (final VisualPatch p : VisualPatch.forRelease(release)) {
            if (p.feature() == feature) {
                edits.add(new VisualPatch(feature, p.method(), p.kind() == VisualPatch.Kind.FIELD_WRITE
                        ? VisualPatch.Kind.MODULE_FIELD : VisualPatch.Kind.MODULE_CALL, p.operand(),
                        p.receiver(), p.channel(), p.count()));
            }
        }
        final boolean v120 = release.equals("1.20.1");
        final boolean v1214 = release.equals("1.21.4");
        final boolean legacy = v120 || v1214;
        final boolean modern2 = release.equals("26.2") || release.equals("26.3")
                || release.equals("26.4");
        if (sky) {
            final String stars = edits.get(0).method();
            // 26.4 hooks SkyRenderer.isBelowMinY and reads ClientLevel.getMinY. Other releases
            // read getHorizonHeight in shouldRenderDarkDisc, or in the star method itself on
            // 1.20.1.
            if (release.equals("26.4")) {
                final String higher = "net/minecraft/client/renderer/"
                        + "SkyRenderer#isBelowMinY("
                        + "FLnet/minecraft/client/multiplayer/ClientLevel;)Z";
                edits.add(new VisualPatch(feature, higher, VisualPatch.Kind.HORIZON,
                        "net/minecraft/world/level/LevelHeightAccessor#getMinY()I",
                        "net/minecraft/client/multiplayer/ClientLevel", HORIZON, 1));
            } else {
                final String higher = v120 ? stars : "net/minecraft/client/renderer/"
                        + (v1214 ? "LevelRenderer" : "SkyRenderer") + "#shouldRenderDarkDisc(F"
                        + (v1214 ? "" : "Lnet/minecraft/client/multiplayer/ClientLevel;") + ")Z";
                edits.add(new VisualPatch(feature, higher, VisualPatch.Kind.HORIZON,
                        "net/minecraft/client/multiplayer/ClientLevel$ClientLevelData"
                                + "#getHorizonHeight(Lnet/minecraft/world/level/LevelHeightAccessor;)D",
                        null, HORIZON, 1));
            }

            /* Star brightness: a call on older releases, a field on newer ones. */
            edits.add(new VisualPatch(feature, stars,
                    legacy ? VisualPatch.Kind.MODULE_CALL : VisualPatch.Kind.MODULE_FIELD,
                    legacy ? "net/minecraft/client/multiplayer/"
                            + "ClientLevel#getStarBrightness(F)F"
                    : edits.get(0).operand().replace("#sunAngle", "#starBrightness"), null,
                    STARS, 1));
        } else {
            final String precipitation = "net/minecraft/client/renderer/WeatherEffectRenderer";
            final String current = edits.get(edits.size() - 1).method();
            // 1.21.4 targets collectColumnInstances; every other release reuses the method of the
            // last shared edit.
            final String cuboids = v1214
                    ? precipitation + "#collectColumnInstances(Lnet/minecraft/world/level/Level;"
                    + "IFLnet/minecraft/world/phys/Vec3;ILjava/util/List;Ljava/util/List;)V"
                    : current;
            // The owner of the precipitation lookup is Biome on 1.20.1, ClientLevel on 26.2 to
            // 26.4, and WeatherEffectRenderer otherwise; only that last owner takes a Level before
            // the position. For example, "1.21.4" yields
            // WeatherEffectRenderer#getPrecipitationAt(Level, BlockPos).
            final String biome = (v120 ? "net/minecraft/world/level/biome/Biome"
                    : modern2 ? "net/minecraft/client/multiplayer/ClientLevel" : precipitation)
                    + "#getPrecipitationAt(";
            final String pos = "Lnet/minecraft/core/BlockPos;";
            final String prototype = biome
                    + (!v120 && !modern2 ? "Lnet/minecraft/world/level/Level;" : "") + pos
                    + ")Lnet/minecraft/world/level/biome/Biome$Precipitation;";
            edits.add(new VisualPatch(feature, cuboids, VisualPatch.Kind.PRECIPITATION, prototype,
                    null, MODE, 1));
            // Only 1.20.1 gets the BIOME_RAIN edit on Biome.hasPrecipitation, which weatherFilter
            // answers with 1.0 on channel CAN_PRECIPITATE.
            if (v120) {
                final String rate = "net/minecraft/world/level/biome/Biome";
                edits.add(new VisualPatch(feature, current, VisualPatch.Kind.BIOME_RAIN,
                        rate + "#hasPrecipitation()Z", null, CAN_PRECIPITATE, 1));
            }
            final String vertex = "com/mojang/blaze3d/vertex/VertexConsumer";
            /* 1.20.1 passes the color as four floats, later releases as one packed int. */
            final String rgb = precipitation + (release.equals("26.3") || release.equals("26.4")
                    ? "#prepareInstances" : "#renderInstances") + "(L" + vertex
                    + ";Ljava/util/List;Lnet/minecraft/world/phys/Vec3;FIF)V";
            // The color edit's count is 8 on 1.20.1 and 1 elsewhere; 26.3 and 26.4 name the target
            // prepareInstances, and the other releases renderInstances.
            edits.add(new VisualPatch(feature, v120 ? current : rgb,
                    v120 ? VisualPatch.Kind.FLOAT_COLOR : VisualPatch.Kind.PACKED_COLOR, v120
                    ? vertex + "#color(FFFF)L" + vertex + ";"
                    : "net/minecraft/util/ARGB#white(F)I",
                    null, COLOR, v120 ? 8 : 1));
        }
        return edits;
    }
}

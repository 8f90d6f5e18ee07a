/*
 * Builds the release- and loader-specific bytecode edits for five Render Details controls (clouds,
 * tooltip, alternate seeding, shadows, bobbing) and installs each control's edits as its own
 * VisualInstallation. It also pushes the chosen modes to a relay class defined in the client's
 * class loader. install first binds the game members a control needs, then groups the edits from
 * patches by control and attaches them; a control that fails is rolled back while the rest stay.
 * details forwards modes with the random token to the relay's static bind method, and rebuilds the
 * loaded world when constant seeding changes. restore clears the relay with all-negative modes
 * before removing every hook.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.RenderDetailsAccess;

/**
 * Installs the Render Details hooks per control and publishes the chosen modes through the relay.
 */
final class RenderDetailsHooks implements RenderDetailsAccess {

    /**
     * Internal name of the relay class; relay turns it into a binary name by swapping slashes for
     * dots.
     */
    static final String RELAY = "neutron/bridge/RenderDetailsRelay";
    private static final String MC = "net/minecraft/client/Minecraft";
    private static final String OPTIONS = "net/minecraft/client/Options";
    static final String CLOUDS = "net/minecraft/client/CloudStatus";
    private static final String STATE = "net/minecraft/world/level/block/state/BlockState";
    private static final String POSITION = "Lnet/minecraft/core/BlockPos;";
    /**
     * Member key of the block state seed method; the seed edit passes it as its operand, with
     * STATE as the receiver.
     */
    static final String SEED = "net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase#getSeed("
            + POSITION + ")J";
    private static final String OPTION = "()Lnet/minecraft/client/OptionInstance;";

    /**
     * Random key handed both to the relay in details and to every VisualInstallation built in
     * install, so published modes and installed hooks use the same value.
     */
    private final long token = ThreadLocalRandom.current().nextLong();
    /* Each control has its own installation so it can be rolled back on its own. */
    private final EnumMap<Control, VisualInstallation> installed = new EnumMap<>(Control.class);
    private final Host host;
    private final NameResolver names;
    private final MemberBindings bindings;
    private final Method publish;
    /**
     * Set by bind for ALTERNATE only, together with level, renderer and rebuild; details uses them
     * only while ALTERNATE is supported.
     */
    private Object minecraft;
    /**
     * Holds OFF, FAST and FANCY in that order, filled by bind for CLOUDS; details picks one by the
     * clouds index.
     */
    private Object[] cloudModes;
    private MethodHandle level, renderer, rebuild;
    /**
     * Whether the last details call turned constant seeding on; compared with the new state to
     * decide whether to rebuild.
     */
    private boolean constantSeed;

    RenderDetailsHooks(final Host host, final NameResolver names)
            throws ReflectiveOperationException, IOException {
        this.host = host;
        this.names = names;
        this.bindings = new MemberBindings(host, names);
        // Defines or loads the relay before any hook exists and keeps its static bind(long, int[],
        // Object) method for details.
        publish = relay(host).getMethod("bind", long.class, int[].class, Object.class);
    }

    /**
     * Resolves the game members a control needs at publish time; CLOUDS and ALTERNATE need some,
     * the other controls none. A failure here is caught in install the same way as an attach
     * failure.
     */
    private void bind(final Control control) {
        if (control == Control.CLOUDS) {
            cloudModes = new Object[]{
                    MemberBindings.call(bindings.bind(CLOUDS + "#OFF",
                            MemberBindings.Kind.GET_STATIC)),
                    MemberBindings.call(bindings.bind(CLOUDS + "#FAST",
                            MemberBindings.Kind.GET_STATIC)),
                    MemberBindings.call(bindings.bind(CLOUDS + "#FANCY",
                            MemberBindings.Kind.GET_STATIC))};
        } else if (control == Control.ALTERNATE) {
            // Releases 26.2 to 26.4 reach the renderer through levelExtractor and rebuild through
            // LevelExtractor.allChanged; every other release uses levelRenderer and
            // LevelRenderer.allChanged.
            final boolean modern = host.releaseId().equals("26.2")
                    || host.releaseId().equals("26.3")
                    || host.releaseId().equals("26.4");
            minecraft = MemberBindings.call(bindings.bind(
                    MC + "#getInstance()Lnet/minecraft/client/Minecraft;",
                    MemberBindings.Kind.STATIC));
            level = bindings.bind(MC + "#level", MemberBindings.Kind.GET);
            renderer = bindings.bind(MC + (modern ? "#levelExtractor" : "#levelRenderer"),
                    MemberBindings.Kind.GET);
            rebuild = bindings.bind("net/minecraft/client/renderer/"
                    + (modern ? "extract/LevelExtractor" : "LevelRenderer") + "#allChanged()V",
                    MemberBindings.Kind.VIRTUAL);
        }
    }

    /**
     * Returns the Render Details edits for the given release and loader.
     */
    static List<VisualPatch> patches(final String release, final String loader) {
        // The flags below come from the exact release string. For example, release "1.20.1" sets
        // old; with loader "neoforge" it also sets forgeRuntime, while neoForged stays false
        // because it excludes old.
        final boolean old = release.equals("1.20.1"), legacy = release.equals("1.21.4");
        final boolean modern = release.startsWith("26.");
        final boolean newModern = release.equals("26.2") || release.equals("26.3")
                || release.equals("26.4");
        final boolean forgeRuntime = ((old || legacy) && "forge".equals(loader))
                || (old && "neoforge".equals(loader));
        final boolean forgeIsOdd = release.equals("1.21.11") && "forge".equals(loader);
        final boolean neoForged = "neoforge".equals(loader) && !old;
        final String base = "net/minecraft/client/renderer/GameRenderer";
        final String entity = "net/minecraft/client/renderer/entity/",
                camera = "Lnet/minecraft/client/Camera;",
                stack = "Lcom/mojang/blaze3d/vertex/PoseStack;",
                delta = "Lnet/minecraft/client/DeltaTracker;",
                pose = "Lorg/joml/Matrix4f;";
        // The held-item descriptor differs by release: pose stack, camera and float on 1.20.1;
        // camera, float and matrix on 1.21.4; otherwise float, boolean and matrix.
        final String hand = base + "#renderItemInHand(" + (old
                ? stack + camera + "F" : legacy ? camera + "F" + pose : "FZ" + pose) + ")V";
        // Bobbing target: 26.4 hooks Options.extractRenderState, the other 26.x releases
        // GameRenderer.extractOptions, and older ones GameRenderer.renderLevel.
        final String latest = release.equals("26.4")
                ? OPTIONS + "#extractRenderState(Lnet/minecraft/client/renderer/state/"
                + "OptionsRenderState;)V"
                : base + (modern ? "#extractOptions()V" : "#renderLevel("
                + (old ? "FJ" + stack : delta) + ")V");
        // Shadow target is EntityRenderer.extractShadow, except on 1.20.1 and 1.21.4, which use
        // EntityRenderDispatcher.render; 1.21.4 adds a trailing EntityRenderer parameter.
        final String shade = !old && !legacy
                ? entity + "EntityRenderer#extractShadow(L" + entity
                + "state/EntityRenderState;Lnet/minecraft/client/Minecraft;Lnet/minecraft/world"
                + "/level/Level;)V"
                : entity + "EntityRenderDispatcher#render(Lnet/minecraft/world/entity/Entity;"
                + "DDD" + (old ? "FF" : "F") + stack
                + "Lnet/minecraft/client/renderer/MultiBufferSource;I"
                + (legacy ? "L" + entity + "EntityRenderer;" : "") + ")V";
        final String tooltip = "net/minecraft/client/gui/" + (newModern ? "Hud" : "Gui")
                + (modern
                ? "#extractSelectedItemName(Lnet/minecraft/client/gui/"
                + "GuiGraphicsExtractor;)V"
                : "#renderSelectedItemName(Lnet/minecraft/client/gui/GuiGraphics;)V");
        final String cloudMethod = OPTIONS + (modern ? "#getCloudStatus" : "#getCloudsType")
                + "()Lnet/minecraft/client/CloudStatus;";
        final String section = "net/minecraft/client/renderer/chunk/SectionCompiler";
        // Seed target is SectionCompiler.compile on newer releases and
        // BlockRenderDispatcher.renderBatched on 1.20.1 and 1.21.4.
        final String seedMethod = !old && !legacy
                ? section + "#compile(Lnet/minecraft/core/SectionPos;Lnet/minecraft/client/"
                + "renderer/chunk/RenderSectionRegion;Lcom/mojang/blaze3d/vertex/VertexSorting;"
                + "Lnet/minecraft/client/renderer/SectionBufferBuilderPack;)L"
                + section + "$Results;"
                : "net/minecraft/client/renderer/block/BlockRenderDispatcher#renderBatched(L"
                + STATE + ";" + POSITION
                + "Lnet/minecraft/world/level/BlockAndTintGetter;" + stack
                + "Lcom/mojang/blaze3d/vertex/VertexConsumer;ZLnet/minecraft/util/RandomSource;)V";
        /* Extra parameters that the loaders append to the block rendering method. */
        final String seedParameters = forgeRuntime
                ? "Lnet/minecraftforge/client/model/data/ModelData;"
                + "Lnet/minecraft/client/renderer/RenderType;"
                : neoForged && legacy
                ? "Lnet/neoforged/neoforge/client/model/data/ModelData;"
                + "Lnet/minecraft/client/renderer/RenderType;"
                : neoForged ? "Ljava/util/List;" : "";
        final List<VisualPatch> edits = new ArrayList<>();
        // Channels tie edits to controls: control maps DETAIL_FLAG channel 0 to SHADOWS and any
        // other channel to BOBBING. The cloud edit's last argument is 2 only on 1.20.1 or 1.21.4
        // when neither forgeRuntime nor neoForged holds. For example, "1.20.1" with "fabric"
        // yields 2, while "1.20.1" with "forge" yields 1.
        edits.add(edit(cloudMethod, VisualPatch.Kind.DETAIL_CLOUD,
                modern ? "net/minecraft/client/OptionInstance#get()Ljava/lang/Object;" : null,
                CLOUDS, 0, !old && !legacy || forgeRuntime || neoForged ? 1 : 2));
        // The trailing "I" sits where the seed edit carries seedParameters. It is added for the
        // same loader cases, plus forge on 1.21.11.
        edits.add(new VisualPatch(VisualSession.Feature.RENDER_DETAILS, tooltip,
                VisualPatch.Kind.DETAIL_TOOLTIP, null, null, 1, 1,
                forgeIsOdd || forgeRuntime || neoForged ? "I" : ""));
        edits.add(new VisualPatch(VisualSession.Feature.RENDER_DETAILS, seedMethod,
                VisualPatch.Kind.DETAIL_SEED, SEED, STATE, 2, forgeIsOdd ? 2 : 1, seedParameters));
        edits.add(edit(shade, VisualPatch.Kind.DETAIL_FLAG,
                        "net/minecraft/client/Options#entityShadows()Lnet/minecraft/client/"
                        + "OptionInstance;", null, 0, 1));
        edits.add(edit(latest, VisualPatch.Kind.DETAIL_FLAG,
                        "net/minecraft/client/Options#bobView()Lnet/minecraft/client/"
                        + "OptionInstance;", null, 3, 1));
        if (!modern) {
            /* Older releases also read bobView while rendering the held item. */
            edits.add(edit(hand, VisualPatch.Kind.DETAIL_FLAG,
                            "net/minecraft/client/Options#bobView()Lnet/minecraft/client/"
                            + "OptionInstance;", null, 3, old ? 2 : 1));
        }
        return edits;
    }

    private static VisualPatch edit(final String method, final VisualPatch.Kind kind,
            final String operand, final String receiver, final int channel, final int load) {
        return new VisualPatch(VisualSession.Feature.RENDER_DETAILS, method, kind,
                operand, receiver, channel, load);
    }

    /**
     * Synchronizing on the bridge anchor makes the lookup-then-define step atomic, so the relay is
     * defined at most once in that loader; defining the same name twice would fail with a
     * LinkageError.
     */
    private static Class<?> relay(final Host host)
            throws ReflectiveOperationException, IOException {
        final ClassLoader loader = host.clientClass().getClassLoader();
        final Class<?> anchor = Class.forName("neutron.bridge.Bridge", false, loader);
        synchronized (anchor) {
            try {
                return Class.forName(RELAY.replace('/', '.'), false, loader);
            } catch (final ClassNotFoundException absent) {

                /* Defines the relay next to the bridge anchor when the loader does not have it yet. */
                try (final InputStream input = RenderDetailsHooks.class
                        .getResourceAsStream("/neutron/bridge/RenderDetailsRelay.class")) {
                    if (input == null) {
                        throw new IOException("Missing render detail relay", absent);
                    }
                    // A private lookup in the anchor defines the relay in the anchor's package and
                    // loader, where Class.forName finds it on later calls.
                    return MethodHandles.privateLookupIn(anchor, MethodHandles.lookup())
                            .defineClass(input.readAllBytes());
                }
            }
        }
    }
    /**
     * Maps each edit back to the control that owns it, so install can group patches; a kind
     * outside the four detail kinds throws.
     */
    private static Control control(final VisualPatch patch) {
        return switch (patch.kind()) {
            case DETAIL_CLOUD -> Control.CLOUDS;
            case DETAIL_TOOLTIP -> Control.TOOLTIP;
            case DETAIL_SEED -> Control.ALTERNATE;
            case DETAIL_FLAG -> patch.channel() == 0 ? Control.SHADOWS : Control.BOBBING;
            default -> throw new IllegalArgumentException(
                    "Unexpected detail patch " + patch.kind());
        };
    }

    void install() throws java.lang.instrument.UnmodifiableClassException {

        /* A control whose hook fails to attach is logged and rolled back; the others still install. */
        final List<VisualPatch> edits = patches(host.releaseId(), host.loader());
        for (final Control control : Control.values()) {
            try {
                bind(control);
                final var group = edits.stream()
                        .filter(edit -> control(edit) == control).toList();
                final var installation = new VisualInstallation(host.instrumentation(),
                        bindings, names, token, group);
                // The installation is stored before install runs, so restore(control) in the catch
                // can roll back an attach that failed halfway; if bind throws, nothing is stored
                // and restore does nothing.
                installed.put(control, installation);
                installation.install();
            } catch (final java.lang.instrument.UnmodifiableClassException
                           | RuntimeException | LinkageError failure) {
                host.log("Render Details: " + control.setting + " hook could not attach", failure);
                restore(control);
            }
        }
        // Partial success is accepted; only the case where every control failed is an error.
        if (installed.isEmpty()) {
            throw new IllegalStateException("No Render Details hooks could attach");
        }
    }

    @Override
    public boolean supports(final Control control) {
        return installed.containsKey(control);
    }

    private void restore(final Control control)
            throws java.lang.instrument.UnmodifiableClassException {

        /* Restores and forgets the hook of one control. */
        final var installation = installed.get(control);
        if (installation != null) {
            installation.restore();
            installed.remove(control);
        }
    }

    void restore() throws java.lang.instrument.UnmodifiableClassException {
        // Publishes all-negative modes first, which sends a null mode array and a null cloud while
        // the hooks are still in place. If constant seeding was on, this also triggers the
        // rebuild.
        details(-1, -1, -1, -1, -1);
        Throwable failure = null;
        // Every control is attempted even after a failure; failures are merged through
        // VisualInstallation.collect and thrown once after the loop.
        for (final Control control : Control.values()) {
            try {
                restore(control);
            } catch (final java.lang.instrument.UnmodifiableClassException
                           | RuntimeException | Error next) {
                failure = VisualInstallation.collect(failure, next);
            }
        }
        VisualInstallation.rethrow(failure);
    }

    @Override
    public void details(final int clouds, final int shadows, final int tooltip,
                        final int seeded, final int bobbing) {
        // clouds values 0, 1 and 2 select OFF, FAST and FANCY. A negative value, or an unsupported
        // CLOUDS control, publishes null; an index above 2 throws ArrayIndexOutOfBoundsException.
        final Object cloud = supports(Control.CLOUDS) && clouds >= 0 ? cloudModes[clouds] : null;
        // When nothing is requested, a null array is sent instead of an array of negatives. For
        // example, details(-1, -1, -1, -1, -1) publishes modes null and cloud null, while
        // details(-1, 0, -1, -1, -1) publishes {0, -1, -1, -1}.
        final int[] modes = cloud == null && shadows < 0 && tooltip < 0 && seeded < 0
                && bobbing < 0 ? null
                : new int[]{shadows, tooltip, seeded, bobbing};
        try {
            // The relay method is static, hence the null receiver; the token ties the modes to
            // this instance's hooks.
            publish.invoke(null, token, modes, cloud);
        } catch (final ReflectiveOperationException failure) {
            throw new IllegalStateException("Render detail relay", failure);
        }
        /* Rebuilds the loaded world when constant seeding is switched on or off. */
        final boolean next = supports(Control.ALTERNATE) && seeded == 0;
        // The rebuild runs only on a change and only while a level is loaded. For example, seeded
        // moving from -1 to 0 with a world open calls allChanged once, and a repeated 0 does
        // nothing.
        if (next != constantSeed && MemberBindings.call(level, minecraft) != null) {
            MemberBindings.call(rebuild, MemberBindings.call(renderer, minecraft));
        }
        constantSeed = next;
    }
}

/*
 * The wearables of one session: cosmetics drawn on players in the world. On 1.21.11 and 26.x they
 * go through the submit renderer, whose avatar hooks (AvatarWearables) see every avatar's render
 * state being extracted and put a layer of ours on each avatar renderer. On 1.20.1 and 1.21.4
 * BufferedGeometry draws them straight into the game's buffer source; 1.21.4 extracts the players'
 * render states in its entity renderer, and 1.20.1 hands the player itself to every draw. open
 * builds the runtime for those releases and adds its hooks to the session's list (or logs why
 * there are none and returns null): the avatar or extraction hooks, the cape gate of CapeEntry and
 * the shield draws of HeldShields. At extraction (on 1.20.1 at the draw) the player's outfit is read
 * through the session's badges (slot to cosmetic, "cape" naming "cape/<name>" or, for the local
 * player's own file, "custom:<file name>"), its cape texture is made resident in the shared texture
 * store, and a cape mesh is kept for that render state; an animated cape picks its frame from the
 * clock, one every 100 ms. When the game then draws the cape layer of that state, the kept cape is
 * drawn in place of the game's one, pushed out by armour, unless the player has a cape of its own.
 * The meshes of the outfit's other cosmetics come from the caller's source: one mounted on an arm
 * is a held shield, which HeldShields draws on that arm while it blocks with a shield, in first
 * and third person; the others go to the avatar layer, which only the submit renderer has.
 * available tells whether the hooks the release draws through attached.
 */
package neutron.adapter.common.cosmetics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import neutron.adapter.common.badges.BadgeAdapter;
import neutron.adapter.common.badges.ProviderBadges;
import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.cosmetics.capes.CapeEntry;
import neutron.adapter.common.cosmetics.v3.AvatarWearables;
import neutron.adapter.common.cosmetics.v3.BufferedGeometry;
import neutron.adapter.common.cosmetics.v3.StateSnapshots;
import neutron.adapter.common.cosmetics.v3.WearableMesh;
import neutron.adapter.common.events.HookSpec;
import neutron.core.cosmetics.CosmeticAssets;
import neutron.core.cosmetics.CustomCape;
import neutron.core.render.TextureStore;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.CosmeticGeometry;
import neutron.spi.port.PlayerWearables;

/** Cosmetics on players, drawn through the game's submit renderer or its buffer source. */
public final class WearableRuntime implements PlayerWearables, AutoCloseable {
    private static final Set<String> SUBMIT = Set.of("1.21.11", "26.1", "26.1.1", "26.1.2", "26.2", "26.3", "26.4");
    private static final Set<String> BUFFERED = Set.of("1.20.1", "1.21.4");
    private static final String SUBMIT_ID = "wearable-submit", EXTRACT_ID = "wearable-extract";
    /** Where 1.21.4 fills every entity's render state, the player's included. */
    private static final String EXTRACT_BUFFERED = "net/minecraft/client/renderer/entity/EntityRenderer#extractRenderState("
            + "Lnet/minecraft/world/entity/Entity;Lnet/minecraft/client/renderer/entity/state/EntityRenderState;F)V";
    private static final String CUSTOM = "custom:";
    private final Host host;
    private final Supplier<Object> player;
    private final WearableTextures textures;
    /** The avatar layer of the submit renderer; null on the older one. */
    private final AvatarWearables avatars;
    /** The older renderer's draw; null on the submit renderer. */
    private final BufferedGeometry buffered;
    private final CapeEntry capes;
    /** Null when the game lacks a member the shield draws bind. */
    private final HeldShields shields;
    /** 1.20.1: no extraction, the draws see the player itself. */
    private final boolean live;
    private final File gameDirectory;
    /** The cape to draw per render state, published at extraction. */
    private final StateSnapshots<WearableMesh> kept = new StateSnapshots<>();
    /** Reads a player's outfit, slot to cosmetic; null reads none. */
    private volatile Function<Object, Map<String, String>> outfits;
    /** The caller's meshes of an outfit; null draws capes alone. */
    private volatile Function<Map<String, String>, List<? extends CosmeticGeometry>> meshes;
    /** The source whose mesh images the textures hold. */
    private Function<Map<String, String>, List<? extends CosmeticGeometry>> uploaded;
    /** Set after the first logged failure, so a failing draw is logged once. */
    private boolean reported;

    private WearableRuntime(Host host, NameResolver names, Supplier<Object> player, TextureStore store) throws ReflectiveOperationException {
        this.host = host;
        this.player = player;
        textures = new WearableTextures(store);
        ClassLoader game = host.clientClass().getClassLoader();
        MemberBindings bindings = new MemberBindings(host, names);
        String mc = "net/minecraft/client/Minecraft", release = host.releaseId();
        Object client = MemberBindings.call(bindings.bind(mc + "#getInstance()L" + mc + ";", MemberBindings.Kind.STATIC));
        gameDirectory = (File) MemberBindings.call(bindings.bind(mc + "#gameDirectory", MemberBindings.Kind.GET), client);
        live = release.equals("1.20.1");
        boolean submit = SUBMIT.contains(release);
        avatars = submit ? new AvatarWearables(release, names, game, this::extract, this::report) : null;
        buffered = submit ? null : new BufferedGeometry(release, names, game);
        capes = new CapeEntry(release, names, game);
        HeldShields held = null;
        try {
            held = new HeldShields(host, bindings, textures, this::capture, this::sample);
        } catch (Throwable unavailable) {
            if (unavailable instanceof VirtualMachineError fatal) throw fatal;
            host.log("Wearable shields unavailable", unavailable);
        }
        shields = held;
    }

    /**
     * The runtime for a release with a renderer it draws through, with its hooks added to specs;
     * null, logged, on other releases or when the game lacks a member it binds.
     */
    public static WearableRuntime open(Host host, NameResolver names, Supplier<Object> player, TextureStore textures, List<HookSpec> specs) {
        if (!SUBMIT.contains(host.releaseId()) && !BUFFERED.contains(host.releaseId())) {
            host.log("Wearables need a renderer they know, which " + host.releaseId() + " has not");
            return null;
        }
        WearableRuntime runtime;
        try {
            runtime = new WearableRuntime(host, names, player, textures);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError unavailable) {
            host.log("Wearables unavailable", unavailable);
            return null;
        }
        if (runtime.avatars != null) {
            runtime.avatars.declareHooks(new AvatarWearables.Hooks() {
                @Override public void atEntry(String key, Consumer<Object> action) {
                    specs.add(new HookSpec(SUBMIT_ID, key, HookSpec.Site.ENTRY, 1, List.of(-1), false,
                            (events, args) -> action.accept(args[0])));
                }

                @Override public void atNormalReturn(String key, AvatarWearables.Extraction action) {
                    specs.add(runtime.extraction(key, action));
                }
            });
        } else if (!runtime.live) {
            specs.add(runtime.extraction(EXTRACT_BUFFERED, runtime::extract));
        }
        specs.add(runtime.capes.hook(runtime::drawCape, runtime::report));
        if (runtime.shields != null) runtime.shields.register(specs, player);
        return runtime;
    }

    /** The hook at the end of a render state's extraction, handed the avatar, state and partial tick. */
    private HookSpec extraction(String key, AvatarWearables.Extraction action) {
        return new HookSpec(EXTRACT_ID, key, HookSpec.Site.NORMAL_RETURNS, 1, List.of(0, 1, 2), false,
                (events, args) -> {
                    // A reused state must not keep the cape or shield of an earlier extraction.
                    kept.remove(args[1]);
                    if (shields != null) shields.remove(args[1]);
                    action.accept(args[0], args[1], (Float) args[2]);
                });
    }

    /** Whether every hook the wearables draw through is active; the shield draws are extra. */
    public boolean available(HookInstaller hooks) {
        return hooks.active(CapeEntry.ID) && (live || hooks.active(EXTRACT_ID))
                && (avatars == null || hooks.active(SUBMIT_ID));
    }

    /** The badges whose lookup answers the players' outfits. */
    public void bindBadges(ProviderBadges value) {
        outfits(value == null ? null : avatar -> {
            BadgeAdapter.RemoteOutfit outfit = value.outfit(avatar);
            return outfit == null ? null : outfit.selection();
        });
    }

    /** Where the players' outfits are read; null reads none. */
    void outfits(Function<Object, Map<String, String>> value) { outfits = value; }

    @Override public void setMeshes(Function<Map<String, String>, List<? extends CosmeticGeometry>> source) { meshes = source; }

    /**
     * Keeps the cape of an avatar being extracted and publishes its held shield; the avatar layer
     * gets the outfit's other meshes.
     */
    private List<WearableMesh> extract(Object avatar, Object state, float partialTick) {
        textures.trim(this::clearSnapshots);
        Map<String, String> selection = selection(avatar);
        WearableMesh mesh = cape(selection, avatar);
        if (mesh != null) kept.publish(state, mesh);
        List<CosmeticGeometry> worn = worn(selection);
        if (shields != null) shields.extract(avatar, state, worn);
        List<WearableMesh> layer = new ArrayList<>();
        if (avatars == null) return layer;
        for (CosmeticGeometry geometry : worn) {
            if (HeldShields.armMount(geometry) || geometry.vertices() == 0) continue;
            Object texture = textures.meshIdentifier(geometry), white = textures.identifier(null);
            if (texture != null && white != null) layer.add(new WearableMesh(geometry, texture, white, textures.meshTranslucent(geometry)));
        }
        return layer;
    }

    private Map<String, String> selection(Object avatar) {
        Function<Object, Map<String, String>> source = outfits;
        return source == null ? null : source.apply(avatar);
    }

    /** The caller's meshes of an outfit, those of an earlier source's images retired first. */
    private List<CosmeticGeometry> worn(Map<String, String> selection) {
        Function<Map<String, String>, List<? extends CosmeticGeometry>> source = meshes;
        if (source != uploaded) {
            uploaded = source;
            textures.reconcile(List.of(), this::clearSnapshots);
        }
        List<? extends CosmeticGeometry> worn = source == null || selection == null ? null : source.apply(selection);
        return worn == null ? List.of() : List.copyOf(worn);
    }

    /** The held shield of a player on one arm, for the shield draws; null when it has none there. */
    private CosmeticGeometry sample(Object actor, boolean leftArm) {
        CosmeticGeometry.Part arm = leftArm ? CosmeticGeometry.Part.LEFT_ARM : CosmeticGeometry.Part.RIGHT_ARM;
        for (CosmeticGeometry geometry : worn(selection(actor))) if (geometry.part() == arm) return geometry;
        return null;
    }

    /** The shield draws' draw of one mesh: the avatar layer's on the submit renderer. */
    private HeldShields.Draw capture(CosmeticGeometry geometry, Object texture, Object white, boolean translucent) {
        List<WearableMesh> mesh = List.of(new WearableMesh(geometry, texture, white, translucent));
        return (layer, pose, destination, light) -> avatars != null
                ? avatars.drawShield(layer, pose, destination, light, mesh)
                : buffered.draw(layer, pose, destination, light, mesh);
    }

    /** The cape mesh of an outfit, its texture resident; null when it cannot be drawn. */
    private WearableMesh cape(Map<String, String> selection, Object avatar) {
        String cape = selection == null ? null : selection.get("cape");
        if (cape == null) return null;
        String key;
        int frames;
        if (cape.startsWith(CUSTOM)) {
            // Only the local player's files are on this disk.
            if (avatar != player.get()) return null;
            frames = textures.customFrames(gameDirectory, cape.substring(CUSTOM.length()), this::clearSnapshots);
            key = "custom";
        } else {
            key = cape;
            BufferedImage image = CosmeticAssets.capePixels(key);
            frames = CustomCape.frames(image);
        }
        if (frames == 0) return null;
        Object texture = textures.identifier(key), white = textures.identifier(null);
        if (texture == null || white == null) return null;
        int frame = (int) (System.currentTimeMillis() / 100 % frames);
        return new WearableMesh(new CapeMesh(key, frame, frames, 0F), texture, white, textures.translucent(key));
    }

    /** The cape gate's draw: the kept cape (on 1.20.1 the player's), unless the player wears its own. */
    private boolean drawCape(Object actor, CapeEntry.Equipment equipment, CapeEntry.Invocation call) throws Throwable {
        if (live) textures.trim(this::clearSnapshots);
        WearableMesh mesh = live ? cape(selection(actor), actor) : kept.get(actor);
        if (mesh == null || equipment.cape()) return false;
        if (equipment.armor()) {
            CapeMesh cape = (CapeMesh) mesh.geometry();
            mesh = new WearableMesh(new CapeMesh(cape.texture(), cape.frame(), cape.frames(), 1F), mesh.texture(), mesh.white(), mesh.translucent());
        }
        return avatars != null ? avatars.drawCape(call, List.of(mesh))
                : buffered.draw(call.layer(), call.pose(), call.destination(), call.light(), List.of(mesh));
    }

    private void clearSnapshots() {
        kept.clear();
        if (shields != null) shields.clear();
        if (avatars != null) avatars.clearWorld();
    }

    private void report(Throwable failure) {
        if (failure instanceof Error error && !(error instanceof LinkageError)) throw error;
        if (!reported) host.log("Wearable draw failed", failure);
        reported = true;
    }

    /** Takes the layers off the renderers and releases the textures. */
    @Override public void close() {
        try {
            if (avatars != null) avatars.close();
        } finally {
            kept.clear();
            textures.clear();
        }
    }

    /**
     * The game's cape: a 10×16×1 box hanging from the neck behind the body, textured like the
     * game's cape (64×32 per frame, frames stacked downwards) with its main face outwards; push
     * moves it further out, by a pixel over armour.
     */
    private record CapeMesh(String texture, int frame, int frames, float push) implements CosmeticGeometry {
        @Override public Part part() { return Part.BODY; }
        @Override public float offsetX() { return 0F; }
        @Override public float offsetY() { return 0F; }
        @Override public float offsetZ() { return push; }
        @Override public float yawDegrees() { return 0F; }
        @Override public BufferedImage localImage() { return null; }
        @Override public int vertices() { return 24; }

        /**
         * Laid out as the game's box at (-5, 0, -1) of 10×16×1 with texture origin (0, 0), then
         * turned half round and moved 2 back, as the game's cape part is.
         */
        @Override public void emit(VertexSink sink) {
            float x0 = -5, x1 = 5, y0 = 0, y1 = 16, z0 = -1, z1 = 0, w = 10, h = 16, d = 1;
            float side = d, low = d + h;
            face(sink, 0, 0, -1, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, d, side, d + w, low);
            face(sink, -1, 0, 0, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, 0, side, d, low);
            face(sink, 1, 0, 0, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, d + w, side, 2 * d + w, low);
            face(sink, 0, 0, 1, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, 2 * d + w, side, 2 * d + 2 * w, low);
            face(sink, 0, -1, 0, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, d, 0, d + w, side);
            face(sink, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, d + w, 0, d + 2 * w, side);
        }

        private void face(VertexSink sink, float nx, float ny, float nz, float ax, float ay, float az, float bx, float by, float bz,
                float cx, float cy, float cz, float dx, float dy, float dz, float u0, float v0, float u1, float v1) {
            vertex(sink, ax, ay, az, nx, ny, nz, u0, v0);
            vertex(sink, bx, by, bz, nx, ny, nz, u0, v1);
            vertex(sink, cx, cy, cz, nx, ny, nz, u1, v1);
            vertex(sink, dx, dy, dz, nx, ny, nz, u1, v0);
        }

        /** Turned half round about the vertical axis and moved 2 back; v picks the frame. */
        private void vertex(VertexSink sink, float x, float y, float z, float nx, float ny, float nz, float u, float v) {
            sink.vertex(-x, y, 2 - z, -nx, ny, -nz, u / 64F, (v + frame * 32F) / (32F * frames), 0xFFFFFF, true);
        }
    }
}

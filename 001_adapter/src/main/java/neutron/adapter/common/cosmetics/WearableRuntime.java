/*
 * The wearables of one session: cosmetic capes drawn on players in the world, through the submit
 * renderer of 1.21.11 and 26.x. open builds it for those releases and adds its hooks to the
 * session's list (or logs why there are none and returns null): the avatar hooks of
 * AvatarWearables, which see every avatar's render state being extracted, and the cape gate of
 * CapeEntry. At extraction the player's outfit is read through the session's badges (slot to
 * cosmetic, "cape" naming "cape/<name>" or, for the local player's own file, "custom:<file
 * name>"), its cape texture is made resident in the shared texture store, and a cape mesh is kept
 * for that render state; an animated cape picks its frame from the clock, one every 100 ms. When
 * the game then draws the cape layer of that state, the kept cape is drawn in place of the game's
 * one, pushed out by armour, unless the player has a cape of its own. Cosmetics of other slots have
 * no geometry here and are not drawn in the world. available tells whether the hooks attached.
 */
package neutron.adapter.common.cosmetics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.badges.BadgeAdapter;
import neutron.adapter.common.badges.ProviderBadges;
import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.cosmetics.capes.CapeEntry;
import neutron.adapter.common.cosmetics.v3.AvatarWearables;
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

/** Cosmetic capes on players, drawn through the game's submit renderer. */
public final class WearableRuntime implements PlayerWearables, AutoCloseable {
    private static final Set<String> SUBMIT = Set.of("1.21.11", "26.1", "26.1.1", "26.1.2", "26.2", "26.3", "26.4");
    private static final String SUBMIT_ID = "wearable-submit", EXTRACT_ID = "wearable-extract";
    private static final String CUSTOM = "custom:";
    private final Host host;
    private final Supplier<Object> player;
    private final WearableTextures textures;
    private final AvatarWearables avatars;
    private final CapeEntry capes;
    private final File gameDirectory;
    /** The cape to draw per render state, published at extraction. */
    private final StateSnapshots<WearableMesh> kept = new StateSnapshots<>();
    private volatile ProviderBadges badges;
    /** Set after the first logged failure, so a failing draw is logged once. */
    private boolean reported;

    private WearableRuntime(Host host, NameResolver names, Supplier<Object> player, TextureStore store) throws ReflectiveOperationException {
        this.host = host;
        this.player = player;
        textures = new WearableTextures(store);
        ClassLoader game = host.clientClass().getClassLoader();
        MemberBindings bindings = new MemberBindings(host, names);
        String mc = "net/minecraft/client/Minecraft";
        Object client = MemberBindings.call(bindings.bind(mc + "#getInstance()L" + mc + ";", MemberBindings.Kind.STATIC));
        gameDirectory = (File) MemberBindings.call(bindings.bind(mc + "#gameDirectory", MemberBindings.Kind.GET), client);
        avatars = new AvatarWearables(host.releaseId(), names, game, this::extract, this::report);
        capes = new CapeEntry(host.releaseId(), names, game);
    }

    /**
     * The runtime for a submit-renderer release, with its hooks added to specs; null, logged, on
     * other releases or when the game lacks a member it binds.
     */
    public static WearableRuntime open(Host host, NameResolver names, Supplier<Object> player, TextureStore textures, List<HookSpec> specs) {
        if (!SUBMIT.contains(host.releaseId())) {
            host.log("Wearables need the submit renderer, which " + host.releaseId() + " has not");
            return null;
        }
        WearableRuntime runtime;
        try {
            runtime = new WearableRuntime(host, names, player, textures);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError unavailable) {
            host.log("Wearables unavailable", unavailable);
            return null;
        }
        runtime.avatars.declareHooks(new AvatarWearables.Hooks() {
            @Override public void atEntry(String key, Consumer<Object> action) {
                specs.add(new HookSpec(SUBMIT_ID, key, HookSpec.Site.ENTRY, 1, List.of(-1), false,
                        (events, args) -> action.accept(args[0])));
            }

            @Override public void atNormalReturn(String key, AvatarWearables.Extraction action) {
                specs.add(new HookSpec(EXTRACT_ID, key, HookSpec.Site.NORMAL_RETURNS, 1, List.of(0, 1, 2), false,
                        (events, args) -> {
                            // A reused state must not keep the cape of an earlier extraction.
                            runtime.kept.remove(args[1]);
                            action.accept(args[0], args[1], (Float) args[2]);
                        }));
            }
        });
        specs.add(runtime.capes.hook(runtime::drawCape, runtime::report));
        return runtime;
    }

    /** Whether every hook the wearables draw through is active. */
    public boolean available(HookInstaller hooks) {
        return hooks.active(SUBMIT_ID) && hooks.active(EXTRACT_ID) && hooks.active(CapeEntry.ID);
    }

    /** The badges whose lookup answers the players' outfits. */
    public void bindBadges(ProviderBadges value) { badges = value; }

    /** Keeps the cape of an avatar being extracted; the layer itself gets no meshes. */
    private List<WearableMesh> extract(Object avatar, Object state, float partialTick) {
        textures.trim(this::clearSnapshots);
        ProviderBadges source = badges;
        BadgeAdapter.RemoteOutfit outfit = source == null ? null : source.outfit(avatar);
        Map<String, String> selection = outfit == null ? null : outfit.selection();
        String cape = selection == null ? null : selection.get("cape");
        WearableMesh mesh = cape == null ? null : cape(cape, avatar == player.get());
        if (mesh != null) kept.publish(state, mesh);
        return List.of();
    }

    /** The cape mesh for a selection, its texture resident; null when it cannot be drawn. */
    private WearableMesh cape(String selection, boolean local) {
        String key;
        int frames;
        if (selection.startsWith(CUSTOM)) {
            // Only the local player's files are on this disk.
            if (!local) return null;
            frames = textures.customFrames(gameDirectory, selection.substring(CUSTOM.length()), this::clearSnapshots);
            key = "custom";
        } else {
            key = selection;
            BufferedImage image = CosmeticAssets.capePixels(key);
            frames = CustomCape.frames(image);
        }
        if (frames == 0) return null;
        Object texture = textures.identifier(key), white = textures.identifier(null);
        if (texture == null || white == null) return null;
        int frame = (int) (System.currentTimeMillis() / 100 % frames);
        return new WearableMesh(new CapeMesh(key, frame, frames, 0F), texture, white, textures.translucent(key));
    }

    /** The cape gate's draw: the kept cape, unless the player wears its own. */
    private boolean drawCape(Object state, CapeEntry.Equipment equipment, CapeEntry.Invocation call) throws Throwable {
        WearableMesh mesh = kept.get(state);
        if (mesh == null || equipment.cape()) return false;
        if (equipment.armor()) {
            CapeMesh cape = (CapeMesh) mesh.geometry();
            mesh = new WearableMesh(new CapeMesh(cape.texture(), cape.frame(), cape.frames(), 1F), mesh.texture(), mesh.white(), mesh.translucent());
        }
        return avatars.drawCape(call, List.of(mesh));
    }

    private void clearSnapshots() {
        kept.clear();
        avatars.clearWorld();
    }

    private void report(Throwable failure) {
        if (failure instanceof Error error && !(error instanceof LinkageError)) throw error;
        if (!reported) host.log("Wearable draw failed", failure);
        reported = true;
    }

    /** Takes the layers off the renderers and releases the textures. */
    @Override public void close() {
        try {
            avatars.close();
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

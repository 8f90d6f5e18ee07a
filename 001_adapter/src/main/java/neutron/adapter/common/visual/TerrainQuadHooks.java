/*
 * Terrain quad rules: lets a caller redraw block quads with other sprites (connected textures) as
 * the world's chunks are built. At entry of the block renderer's per-quad method, patched code
 * passes the level, the block position and the quad through neutron.bridge.TerrainQuadRelayV2 and
 * goes on with the quad it gets back (VisualPatch TERRAIN_QUAD). setRules publishes this instance's
 * quad method under its token (null withdraws it) and rebuilds the loaded world. quad names the
 * quad's sprite and side, asks the caller's Rules with the block's position and a view of its
 * neighbours, and has TerrainGeometry rebuild the quad over the replacement sprite's region,
 * turned as asked; a replacement the atlas lacks keeps the quad. TerrainTextures supplies the
 * atlas, resource and world lookups, which are offered to the caller too.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.TerrainQuadAccess;

final class TerrainQuadHooks implements TerrainQuadAccess {
    static final String RELAY = "neutron/bridge/TerrainQuadRelayV2";

    private final long token = ThreadLocalRandom.current().nextLong();
    private final VisualInstallation installation;
    private final Method publish;
    private final MethodHandle dispatch;
    private final TerrainTextures textures;
    private final TerrainGeometry geometry;
    private volatile Rules rules;

    TerrainQuadHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
        MemberBindings bindings = new MemberBindings(host, names);
        String release = host.releaseId();
        textures = new TerrainTextures(bindings, release);
        geometry = new TerrainGeometry(bindings, release);
        publish = VisualInstallation.relay(host, RELAY).getMethod("bind", long.class, MethodHandle.class);
        dispatch = MethodHandles.lookup().findVirtual(TerrainQuadHooks.class, "quad",
                MethodType.methodType(Object.class, Object.class, Object.class, Object.class)).bindTo(this);
        installation = new VisualInstallation(host.instrumentation(), bindings, names, token, patches(release));
    }

    /**
     * putQuadData takes the level in slot 1, the position in slot 3 and the quad in slot 6 on every
     * release (channel 1); the quad moved to the geometry package on 26.x, and from 1.21.11 on the
     * lighting arrives in one render storage object instead of nine numbers.
     */
    static List<VisualPatch> patches(String release) {
        boolean old = release.equals("1.20.1") || release.equals("1.21.4");
        String quad = release.startsWith("26.") ? "net/minecraft/client/resources/model/geometry/BakedQuad"
                : "net/minecraft/client/renderer/block/model/BakedQuad";
        String renderer = "net/minecraft/client/renderer/block/ModelBlockRenderer";
        String method = renderer + "#putQuadData(Lnet/minecraft/world/level/BlockAndTintGetter;"
                + "Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;"
                + "Lcom/mojang/blaze3d/vertex/VertexConsumer;Lcom/mojang/blaze3d/vertex/PoseStack$Pose;L" + quad + ";"
                + (old ? "FFFFIIIII" : "L" + renderer + "$CommonRenderStorage;I") + ")V";
        return List.of(new VisualPatch(VisualSession.Feature.TERRAIN_QUADS, method, VisualPatch.Kind.TERRAIN_QUAD,
                null, quad, 1, 1));
    }

    void install() throws UnmodifiableClassException {
        installation.install();
    }

    @Override
    public void setRules(Rules next) {
        Rules previous = rules;
        rules = next;
        try {
            publish.invoke(null, token, next == null ? null : dispatch);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Terrain quad relay", failure);
        }
        // Chunks already built keep their quads until rebuilt.
        if (previous != next) textures.rebuild();
    }

    @Override
    public Object generation() {
        return textures.generation();
    }

    @Override
    public InputStream open(String path) throws IOException {
        return textures.open(path);
    }

    @Override
    public boolean vanilla(String path) {
        return textures.vanilla(path);
    }

    private Object quad(Object level, Object position, Object quad) {
        Rules current = rules;
        if (current == null) return quad;
        Object sprite = geometry.sprite(quad);
        String texture = textures.texture(sprite);
        Replacement replacement = current.replace(texture, geometry.side(quad), textures.x(position),
                textures.y(position), textures.z(position),
                (dx, dy, dz) -> textures.block(level, position, dx, dy, dz));
        if (replacement == null) return quad;
        Object target = replacement.texture().equals(texture) ? sprite : textures.sprite(replacement.texture());
        if (target == null) return quad;
        return geometry.edit(quad, sprite, target, textures.bounds(sprite), textures.bounds(target), replacement.turn());
    }

    /** Withdraws the rules (rebuilding the world without them) before the patch comes out. */
    void restore() throws UnmodifiableClassException {
        setRules(null);
        installation.restore();
    }
}

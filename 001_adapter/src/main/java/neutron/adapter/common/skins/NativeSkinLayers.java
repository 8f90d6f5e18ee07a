/*
 * Builds per-draw scopes that pair a renderer submission with the skin's alpha mask and the model
 * parts that are skin layers, then writes meshes from the current source into the renderer's
 * vertex buffer. The constructor resolves every game member by role through SkinSymbols and packs
 * four bound callbacks that setSource passes to the bridge's bind method. The hand callback
 * records sleeve data per arm, and a later first-person scope call reads it back. The masks cache
 * holds decoded alpha per texture or pixel image. Both caches are weak-keyed and are cleared
 * whenever the source changes.
 */
package neutron.adapter.common.skins;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.SkinLayers;

/** Reads skin alpha masks and bridges renderer submissions to skin layer meshes. */
final class NativeSkinLayers implements SkinLayers {
    /**
     * True only when the host release id is exactly "1.20.1"; it picks between two member layouts
     * throughout: sleeve versus arm matching, a skin key that needs path, explicit pose matrices
     * and an end call per vertex.
     */
    private final boolean mc1201;
    private final Object minecraft;
    private final SkinLayerHooks hooks;
    private final MethodHandle bind;
    /**
     * Order is hand, scope, draw, handScope, fixed in the constructor and passed as one array to
     * bind.
     */
    private final MethodHandle[] callbacks;
    private final Class<?> playerModel;
    private final Class<?> dynamic;
    private final Class<?> armSubmissionType;
    /**
     * Present only when the dynamic role is missing; alpha uses it to locate skin files already on
     * disk by texture key.
     */
    private final CachedSkinFiles cachedFiles;
    private final MethodHandle slim;
    private final MethodHandle file;
    private final MethodHandle positionMatrix;
    private final MethodHandle normalMatrix;
    private final MethodHandle end;
    private final MethodHandle model;
    private final MethodHandle root;
    private final MethodHandle state;
    private final MethodHandle skin;
    private final MethodHandle body;
    private final MethodHandle path;
    private final MethodHandle localPlayer;
    private final MethodHandle id;
    private final MethodHandle stateId;
    private final MethodHandle distance;
    private final MethodHandle material;
    private final MethodHandle renderType;
    private final MethodHandle translucent;
    private final MethodHandle textureManager;
    private final MethodHandle texture;
    private final MethodHandle pixels;
    private final MethodHandle colors;
    private final MethodHandle width;
    private final MethodHandle height;
    private final MethodHandle resources;
    private final MethodHandle open;
    private final MethodHandle leftArm;
    private final MethodHandle rightArm;
    private final MethodHandle vertex;
    private final MethodHandle color;
    private final MethodHandle uv;
    private final MethodHandle overlay;
    private final MethodHandle light;
    private final MethodHandle normal;
    /**
     * One getter per layer part on the player model; iteration follows the enum's declaration
     * order.
     */
    private final EnumMap<SkinLayers.Part, MethodHandle> fields = new EnumMap<>(SkinLayers.Part.class);
    /**
     * Keyed by the arm model part, so a first-person scope can find the texture and sleeve
     * recorded by hand.
     */
    private final Map<Object, Hand> hands = new WeakHashMap<>();
    /**
     * An empty array marks a texture already found unusable, so alpha answers null without reading
     * it again.
     */
    private final Map<Object, byte[]> masks = new WeakHashMap<>();
    private SkinLayers.Source source;

    private record Hand(Object texture, Object sleeve, SkinLayers.Part layer, boolean slim) { }

    /** Links a renderer submission with its texture and layer geometry. */
    record Scope(
        Map<Object, SkinLayers.Part> parts,
        byte[] alpha,
        boolean slim,
        boolean hand,
        boolean local,
        double distance
    ) { }

    NativeSkinLayers(Host host, Object minecraft, NameResolver names, InputStream inventory)
        throws ReflectiveOperationException, IOException {
        this.minecraft = minecraft;
        mc1201 = host.releaseId().equals("1.20.1");
        SkinSymbols s = new SkinSymbols(host, names, inventory);
        hooks = new SkinLayerHooks(host, s);
        playerModel = s.type("playerModel");
        // Uses the "simple" role when present, otherwise "part".
        armSubmissionType = s.type(s.has("simple") ? "simple" : "part");
        model = s.method("model");
        root = s.has("root") ? s.method("root") : null;
        state = s.has("state") ? s.method("state") : null;
        skin = mc1201 ? null : s.get("skin");
        body = s.has("body") ? s.method("body") : null;
        path = s.method("path");
        localPlayer = s.get("local");
        id = mc1201 ? null : s.method("id");
        stateId = mc1201 ? null : s.get("stateId");
        // Under mc1201 this takes the actor and the local player; otherwise it is a getter on the
        // actor alone.
        distance = mc1201 ? s.method("range") : s.get("range");
        material = s.has("material") ? s.method("material") : null;
        renderType = s.method("renderType");
        translucent = s.factory("translucent");
        textureManager = s.method("textureManager");
        texture = s.method("texture");
        dynamic = s.has("dynamic") ? s.type("dynamic") : null;
        pixels = dynamic == null ? null : s.method("pixels");
        cachedFiles = dynamic == null ? new CachedSkinFiles(new MemberBindings(host, names), minecraft) : null;
        colors = s.method("colors");
        width = s.method("width");
        height = s.method("height");
        resources = s.method("resources");
        open = s.method("open");
        file = mc1201 ? s.get("file") : null;
        leftArm = s.get("leftArm");
        rightArm = s.get("rightArm");
        slim = s.get("slim");
        fields.put(SkinLayers.Part.HAT, s.get("hat"));
        fields.put(SkinLayers.Part.JACKET, s.get("jacket"));
        fields.put(SkinLayers.Part.LEFT_PANTS, s.get("leftPants"));
        fields.put(SkinLayers.Part.RIGHT_PANTS, s.get("rightPants"));
        fields.put(SkinLayers.Part.LEFT_SLEEVE, s.get("leftSleeve"));
        fields.put(SkinLayers.Part.RIGHT_SLEEVE, s.get("rightSleeve"));
        vertex = s.method("vertex");
        normal = s.method("normal");
        color = s.method("color");
        uv = s.method("uv");
        overlay = s.method("overlay");
        light = s.method("light");
        positionMatrix = mc1201 ? s.method("position") : null;
        normalMatrix = mc1201 ? s.method("normals") : null;
        end = mc1201 ? s.method("end") : null;
        // The bridge is loaded through the client class loader without being initialised;
        // replacing slashes yields its binary name.
        Class<?> bridge = Class.forName("neutron/bridge/SkinLayerScope".replace('/', '.'), false,
            host.clientClass().getClassLoader());
        bind = MethodHandles.lookup().unreflect(bridge.getMethod("bind", MethodHandle[].class, boolean.class));
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        // Each callback is bound to this instance, so the bridge calls straight into these private
        // methods.
        callbacks = new MethodHandle[]{
            lookup.unreflect(getClass().getDeclaredMethod("hand", Object.class, Object.class, Object.class)).bindTo(this),
            lookup.unreflect(getClass().getDeclaredMethod("scope", Object.class, Object.class, Object.class)).bindTo(this),
            lookup.unreflect(getClass().getDeclaredMethod(
                "draw", Scope.class, Object.class, Object.class, Object.class, int.class, int.class, int.class)).bindTo(this),
            lookup.unreflect(getClass().getDeclaredMethod(
                "handScope", Object.class, Object.class, Object.class)).bindTo(this)
        };
    }

    /** Installs the submission hooks. */
    @Override public void install() throws Exception { hooks.install(); }

    /** Unbinds the source and restores the hooks. */
    @Override public void restore() throws Exception { setSource(null); hooks.restore(); }

    /** Binds or unbinds the bridge callbacks and clears cached state. */
    @Override public void setSource(SkinLayers.Source value) {
        source = value;
        // The flag is true only for a non-null source; any failure from the bridge is rethrown
        // unchecked.
        try { bind.invokeExact(callbacks, value != null); } catch (Throwable failure) { throw new IllegalStateException(failure); }
        // Dropping cached hands and masks makes the next scope rebuild from the new source.
        hands.clear();
        masks.clear();
    }

    /**
     * Only masks are dropped; recorded hand data stays until the source changes.
     */
    @Override public void invalidate() { masks.clear(); }

    /**
     * Finds which sleeve belongs to the given arm: under mc1201 the arm is compared with the
     * sleeve parts themselves, otherwise with the arm parts. The scope holds that single sleeve,
     * is marked hand and local, and has distance 0; it does not consult source.accepts.
     */
    private Scope handScope(Object renderer, Object skinKey, Object arm) throws Throwable {
        Object player = model.invoke(renderer);
        if (!playerModel.isInstance(player)) return null;
        SkinLayers.Part layer;
        if (mc1201) {
            if (arm == fields.get(SkinLayers.Part.LEFT_SLEEVE).invoke(player)) {
                layer = SkinLayers.Part.LEFT_SLEEVE;
            } else if (arm == fields.get(SkinLayers.Part.RIGHT_SLEEVE).invoke(player)) {
                layer = SkinLayers.Part.RIGHT_SLEEVE;
            } else {
                return null;
            }
        } else if (arm == leftArm.invoke(player)) {
            layer = SkinLayers.Part.LEFT_SLEEVE;
        } else if (arm == rightArm.invoke(player)) {
            layer = SkinLayers.Part.RIGHT_SLEEVE;
        } else {
            return null;
        }
        // Under mc1201 the skin key is turned into a texture id through path before the mask is
        // read.
        byte[] alpha = alpha(mc1201 ? path.invoke(skinKey) : skinKey);
        return alpha == null ? null : new Scope(Map.of(fields.get(layer).invoke(player), layer), alpha, (boolean) slim.invoke(player), true, true, 0D);
    }

    /**
     * Records the texture, sleeve, layer and slim flag per arm for the first-person branch of
     * scope; arms that are neither left nor right are ignored.
     */
    private void hand(Object renderer, Object textureId, Object arm) throws Throwable {
        Object player = model.invoke(renderer);
        if (!playerModel.isInstance(player)) return;
        SkinLayers.Part layer;
        if (arm == leftArm.invoke(player)) {
            layer = SkinLayers.Part.LEFT_SLEEVE;
        } else if (arm == rightArm.invoke(player)) {
            layer = SkinLayers.Part.RIGHT_SLEEVE;
        } else {
            return;
        }
        hands.put(arm, new Hand(textureId, fields.get(layer).invoke(player), layer, (boolean) slim.invoke(player)));
    }

    /**
     * A first-person submission is an armSubmissionType instance; anything else must be the player
     * model. A source must already be set, because the third-person branch calls source.accepts.
     * The scope is returned only when the render type is the exact object expected for this
     * texture, so other passes get null.
     */
    private Scope scope(Object player, Object submit, Object renderType) throws Throwable {
        boolean firstPerson = armSubmissionType.isInstance(player);
        if (!firstPerson && !playerModel.isInstance(player)) return null;
        // A missing render type is taken from the submission's material when that role exists.
        if (renderType == null && material != null) renderType = material.invoke(submit);
        Map<Object, SkinLayers.Part> parts = new IdentityHashMap<>();
        Object textureId;
        boolean local;
        double range;
        boolean narrow;
        if (firstPerson) {
            // With no submission the player object itself keys the hand record; otherwise its root
            // does.
            Hand hand = hands.get(submit == null ? player : root.invoke(player));
            if (hand == null) return null;
            textureId = hand.texture();
            parts.put(hand.sleeve(), hand.layer());
            local = true;
            range = 0D;
            narrow = hand.slim();
        } else {
            Object actor = state == null ? submit : state.invoke(submit);
            Object self = localPlayer.invoke(minecraft);
            if (mc1201) {
                // Needs a local player and an actor of the type path accepts; distance is measured
                // from the local player.
                if (self == null || !path.type().parameterType(0).isInstance(actor)) return null;
                textureId = path.invoke(actor);
                local = self == actor;
                range = (double) distance.invoke(actor, self);
            } else {
                if (!skin.type().parameterType(0).isInstance(actor)) return null;
                Object playerSkin = skin.invoke(actor);
                if (playerSkin == null) return null;
                Object asset = body == null ? playerSkin : body.invoke(playerSkin);
                textureId = path.invoke(asset);
                // The actor counts as local when its state id equals the local player's id.
                local = self != null && (int) id.invoke(self) == (int) stateId.invoke(actor);
                range = (double) distance.invoke(actor);
            }
            // The first argument is false because this branch never draws a hand.
            if (!source.accepts(false, local, range)) return null;
            narrow = (boolean) slim.invoke(player);
            // Every layer part is keyed by identity, so draw can map the exact part object it
            // receives back to its layer.
            for (Map.Entry<SkinLayers.Part, MethodHandle> part : fields.entrySet()) {
                parts.put(part.getValue().invoke(player), part.getKey());
            }
        }
        Object expected = firstPerson ? translucent.invoke(textureId) : this.renderType.invoke(player, textureId);
        // Identity comparison: an equal but distinct render type still yields no scope.
        if (renderType != expected) return null;
        byte[] alpha = alpha(textureId);
        return alpha == null ? null : new Scope(parts, alpha, narrow, firstPerson, local, range);
    }

    /**
     * Resolves the texture object for the key and caches by its pixel image when it is dynamic,
     * else by the texture itself. A dynamic texture whose image is replaced therefore gets a fresh
     * mask.
     */
    private byte[] alpha(Object key) throws Throwable {
        Object tex = texture.invoke(textureManager.invoke(minecraft), key);
        if (tex == null) return null;
        Object image = dynamic != null && dynamic.isInstance(tex) ? pixels.invoke(tex) : null;
        Object revision = image == null ? tex : image;
        byte[] cached = masks.get(revision);
        if (cached != null) return cached.length == 0 ? null : cached;
        int[] rgba = null;
        boolean normalizedDownload = false;
        if (image != null) {
            // Colors are read only for a 64×64 or 64×32 image; other sizes give an empty mask.
            if (supported((int) width.invoke(image), (int) height.invoke(image))) rgba = (int[]) colors.invoke(image);
        } else {
            File downloaded = file != null && file.type().parameterType(0).isInstance(tex) ? (File) file.invoke(tex) : null;
            // The source is, in order: the texture's downloaded file, a file found by cachedFiles,
            // or the game's resources opened by key.
            Path cachedPath = downloaded != null ? downloaded.toPath() : cachedFiles == null ? null : cachedFiles.find(key);
            try (InputStream input = cachedPath == null
                ? (InputStream) open.invoke(resources.invoke(minecraft), key)
                : Files.newInputStream(cachedPath)) {
                BufferedImage png = ImageIO.read(input);
                if (png != null && supported(png.getWidth(), png.getHeight())) {
                    // Scan width 64 yields 64 × height ARGB ints, so the high byte of each is the
                    // pixel's alpha.
                    rgba = png.getRGB(0, 0, 64, png.getHeight(), null, 0, 64);
                    // Only a 32-high image read from a file is extended to 64×64 below.
                    normalizedDownload = cachedPath != null && png.getHeight() == 32;
                }
            } catch (IOException ignored) {
                // An unreadable texture yields an empty mask.
            }
        }
        // A 64×64 skin gives 4096 alpha bytes, a 64×32 one 2048, and a failed read 0.
        byte[] alpha = new byte[rgba == null ? 0 : rgba.length];
        for (int i = 0; i < alpha.length; i++) alpha[i] = (byte) (rgba[i] >>> 24);
        if (normalizedDownload) {
            // Pads a 64×32 mask to 4096 bytes, with the new lower half transparent.
            alpha = Arrays.copyOf(alpha, 64 * 64);
            boolean opaque = true;
            // Checks the region x 32–63, y 0–31; one pixel with alpha below 128 keeps it.
            for (int y = 0; y < 32 && opaque; y++) {
                for (int x = 32; x < 64; x++) {
                    if ((alpha[y * 64 + x] & 0xFF) < 128) {
                        opaque = false;
                        break;
                    }
                }
            }
            // A fully opaque region is cleared: each row y zeroes indices y*64+32 up to (y+1)*64,
            // e.g. 32 to 64 for row 0.
            if (opaque) for (int y = 0; y < 32; y++) Arrays.fill(alpha, y * 64 + 32, (y + 1) * 64, (byte) 0);
        }
        // Non-empty masks are always cached. An empty one is cached only when no file route could
        // later supply the image, so a download not yet on disk is tried again on the next call.
        if (alpha.length != 0 || cachedFiles == null && (file == null || !file.type().parameterType(0).isInstance(tex))) {
            masks.put(revision, alpha);
        }
        return alpha.length == 0 ? null : alpha;
    }

    /**
     * Accepts width 64 with height 32 or 64; e.g. 128×128 is rejected.
     */
    private static boolean supported(int width, int height) { return width == 64 && (height == 32 || height == 64); }

    /**
     * Returns false when the part is not a layer of this scope, no source is bound, or the source
     * gives no mesh. Otherwise it writes every mesh vertex to the buffer and returns true.
     */
    boolean draw(Scope scope, Object part, Object pose, Object buffer, int lighting, int overlayCoords, int tint) throws Throwable {
        SkinLayers.Part layer = scope.parts().get(part);
        if (layer == null || source == null) return false;
        SkinLayers.Geometry mesh = source.mesh(
            layer, scope.alpha(), scope.slim(), scope.hand(), scope.local(), scope.distance());
        if (mesh == null) return false;
        // Under mc1201 the pose supplies separate position and normal matrices; otherwise the pose
        // itself is passed for both.
        Object position = mc1201 ? positionMatrix.invoke(pose) : pose;
        Object normals = mc1201 ? normalMatrix.invoke(pose) : pose;
        mesh.emit((x, y, z, nx, ny, nz, u, v, rgb, textured) -> {
            try {
                // Mesh coordinates are divided by 16, so x = 8 becomes 0.5.
                Object out = vertex.invoke(buffer, position, x / 16F, y / 16F, z / 16F);
                out = color.invoke(out, tint);
                out = uv.invoke(out, u, v);
                out = overlay.invoke(out, overlayCoords);
                out = light.invoke(out, lighting);
                out = normal.invoke(out, normals, nx, ny, nz);
                if (mc1201) end.invoke(out);
            } catch (RuntimeException | Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new IllegalStateException("Skin vertex submission failed", failure);
            }
        });
        return true;
    }

}

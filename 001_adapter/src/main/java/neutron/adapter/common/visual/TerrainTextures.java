/*
 * Resolves, once per game release, handles to client members that find block-atlas sprites and
 * their UV bounds, open and classify resource-pack files, trigger a terrain rebuild, and read the
 * block id at a world position. The constructor picks owner classes, member names and the
 * identifier type from the release string, binds each member through MemberBindings, and evaluates
 * the client instance, atlas id, stone identifier and block registry right away. The other methods
 * only chain these handles, so every lookup starts from the same stored client instance.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.util.Optional;

import neutron.adapter.common.binding.MemberBindings;

/** Runtime Minecraft facts for terrain textures and field-readable world blocks. */
final class TerrainTextures {
    /**
     * Internal class names in slash form; each binding string appends '#member' and a JVM
     * descriptor to one of them.
     */
    static final String MC = "net/minecraft/client/Minecraft";
    static final String ATLAS = "net/minecraft/client/renderer/texture/TextureAtlas";
    static final String SPRITE = "net/minecraft/client/renderer/texture/TextureAtlasSprite";
    /**
     * A package prefix, not a class: callers append a class name, with an extra 'sprite/' segment
     * on 26.x releases.
     */
    static final String MODEL = "net/minecraft/client/resources/model/";
    static final String STATE = "net/minecraft/world/level/block/state/BlockState";
    static final String POS = "net/minecraft/core/BlockPos";
    static final String VEC = "net/minecraft/core/Vec3i";
    static final String DIR = "net/minecraft/core/Direction";
    private static final String PACKS = "net/minecraft/server/packs/resources/";

    /**
     * Evaluated once in the constructor, so a later change to any of these four objects is never
     * seen.
     */
    private final Object minecraft;
    private final Object atlasId;
    private final Object stone;
    private final Object blocks;

    /**
     * Handles for the atlas and resource-pack chain; each is invoked through MemberBindings.call
     * with its receiver first.
     */
    private final MethodHandle atlasManager;
    private final MethodHandle atlas;
    private final MethodHandle sprite;
    private final MethodHandle contents;
    private final MethodHandle name;
    private final MethodHandle manager;
    private final MethodHandle resource;
    private final MethodHandle resourceOpen;
    private final MethodHandle packId;
    private final MethodHandle identifier;

    /**
     * Handles for world access, the renderer rebuild, sprite UV getters and Vec3i coordinate
     * getters.
     */
    private final MethodHandle level;
    private final MethodHandle renderer;
    private final MethodHandle rebuild;
    private final MethodHandle blockState;
    private final MethodHandle block;
    private final MethodHandle key;
    private final MethodHandle offset;
    private final MethodHandle u0;
    private final MethodHandle u1;
    private final MethodHandle v0;
    private final MethodHandle v1;
    private final MethodHandle x;
    private final MethodHandle y;
    private final MethodHandle z;

    TerrainTextures(MemberBindings bindings, String release) {
        // Only 1.20.1 and 1.21.4 count as old. They use ResourceLocation, a ModelManager-owned
        // atlas and ATLAS#LOCATION_BLOCKS, while every other string, an unrecognised one included,
        // takes the newer names.
        boolean first = release.equals("1.20.1");
        boolean second = release.equals("1.21.4");
        boolean old = first || second;
        // latest selects the levelExtractor field and the LevelExtractor class; 26.2 to 26.4 are
        // listed one by one, so any other 26.x string keeps levelRenderer.
        boolean latest = release.equals("26.2") || release.equals("26.3") || release.equals("26.4");
        String id = "net/minecraft/resources/" + (old ? "ResourceLocation" : "Identifier");

        minecraft = MemberBindings.call(bindings.bind(MC + "#getInstance()L" + MC + ";",
                MemberBindings.Kind.STATIC));
        // 1.20.1 builds identifiers with the one-string constructor and later releases with the
        // static parse factory; both take text such as minecraft:block/stone.
        identifier = bindings.bind(id + (first ? "#<init>(Ljava/lang/String;)V"
                : "#parse(Ljava/lang/String;)L" + id + ";"),
                first ? MemberBindings.Kind.CONSTRUCTOR : MemberBindings.Kind.STATIC);
        String atlasOwner = old ? MODEL + "ModelManager"
                : MODEL + (release.startsWith("26.") ? "sprite/" : "") + "AtlasManager";
        // For example, release 26.3 binds getAtlasManager returning
        // net/minecraft/client/resources/model/sprite/AtlasManager, while 1.21.4 binds
        // getModelManager returning ModelManager.
        atlasManager = get(bindings, MC, old ? "getModelManager" : "getAtlasManager", atlasOwner);
        atlas = bindings.bind(atlasOwner + (old ? "#getAtlas" : "#getAtlasOrThrow")
                + "(L" + id + ";)L" + ATLAS + ";", MemberBindings.Kind.VIRTUAL);
        // Read once from a static field: old releases take it from the atlas class, newer ones
        // from AtlasIds.
        atlasId = MemberBindings.call(bindings.bind(old
                ? ATLAS + "#LOCATION_BLOCKS"
                : "net/minecraft/data/AtlasIds#BLOCKS", MemberBindings.Kind.GET_STATIC));
        sprite = bindings.bind(ATLAS + "#getSprite(L" + id + ";)L" + SPRITE + ";",
                MemberBindings.Kind.VIRTUAL);
        // Needs identifier bound first; this cached stone identifier is what generation() looks
        // up.
        stone = MemberBindings.call(identifier, "minecraft:block/stone");

        String spriteContents = "net/minecraft/client/renderer/texture/SpriteContents";
        contents = get(bindings, SPRITE, "contents", spriteContents);
        name = get(bindings, spriteContents, "name", id);
        u0 = noArgs(bindings, SPRITE, "getU0", "F");
        u1 = noArgs(bindings, SPRITE, "getU1", "F");
        v0 = noArgs(bindings, SPRITE, "getV0", "F");
        v1 = noArgs(bindings, SPRITE, "getV1", "F");

        // Lookup runs from the client to its resource manager to getResource(identifier), whose
        // Optional result is unwrapped in resource().
        manager = get(bindings, MC, "getResourceManager", PACKS + "ResourceManager");
        resource = bindings.bind(PACKS + "ResourceProvider#getResource(L" + id
                + ";)Ljava/util/Optional;", MemberBindings.Kind.VIRTUAL);
        resourceOpen = get(bindings, PACKS + "Resource", "open", "java/io/InputStream");
        packId = get(bindings, PACKS + "Resource", "sourcePackId", "java/lang/String");

        level = bindings.bind(MC + "#level", MemberBindings.Kind.GET);
        renderer = bindings.bind(MC + (latest ? "#levelExtractor" : "#levelRenderer"),
                MemberBindings.Kind.GET);
        rebuild = noArgs(bindings, "net/minecraft/client/renderer/"
                + (latest ? "extract/LevelExtractor" : "LevelRenderer"), "allChanged", "V");
        blockState = bindings.bind("net/minecraft/world/level/BlockGetter#getBlockState(L"
                + POS + ";)L" + STATE + ";", MemberBindings.Kind.VIRTUAL);
        block = get(bindings, "net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase", "getBlock",
                "net/minecraft/world/level/block/Block");
        blocks = MemberBindings.call(bindings.bind("net/minecraft/core/registries/"
                + "BuiltInRegistries#BLOCK", MemberBindings.Kind.GET_STATIC));
        key = bindings.bind("net/minecraft/core/Registry#getKey(Ljava/lang/Object;)L"
                + id + ";", MemberBindings.Kind.VIRTUAL);
        offset = bindings.bind(POS + "#offset(III)L" + POS + ";",
                MemberBindings.Kind.VIRTUAL);
        x = noArgs(bindings, VEC, "getX", "I");
        y = noArgs(bindings, VEC, "getY", "I");
        z = noArgs(bindings, VEC, "getZ", "I");
    }

    /**
     * Fetches the atlas again through the manager on every call, then returns its sprite for the
     * stone identifier cached in the constructor.
     */
    Object generation() {
        return MemberBindings.call(sprite, atlas(), stone);
    }

    /**
     * Parses texture into an identifier and asks the current atlas for it. Both a null result and
     * a sprite whose contents name is minecraft:missingno yield null, so callers get a single
     * not-found value.
     */
    Object sprite(String texture) {
        Object active = atlas();
        Object found = MemberBindings.call(sprite, active,
                MemberBindings.call(identifier, texture));
        return found == null || "minecraft:missingno".equals(texture(found)) ? null : found;
    }

    private Object atlas() {
        return MemberBindings.call(atlas, MemberBindings.call(atlasManager, minecraft), atlasId);
    }

    /**
     * Reads the sprite's contents and then their name; String.valueOf turns a null name into the
     * text null instead of throwing.
     */
    String texture(Object value) {
        return String.valueOf(MemberBindings.call(name,
                MemberBindings.call(contents, value)));
    }

    /**
     * Returns {u0, u1, v0, v1} in that order; each cast unboxes the Object result of a float
     * getter.
     */
    float[] bounds(Object value) {
        return new float[] {
                (float) MemberBindings.call(u0, value), (float) MemberBindings.call(u1, value),
                (float) MemberBindings.call(v0, value), (float) MemberBindings.call(v1, value)
        };
    }

    /**
     * True while the client's level field is non-null, that is, while a world is loaded.
     */
    boolean inWorld() {
        return MemberBindings.call(level, minecraft) != null;
    }

    /**
     * Does nothing outside a world; otherwise it calls allChanged on the renderer or extractor
     * read from the client.
     */
    void rebuild() {
        if (inWorld()) MemberBindings.call(rebuild, MemberBindings.call(renderer, minecraft));
    }

    /**
     * Returns null when no resource exists for path. The handle is invoked directly rather than
     * through MemberBindings.call, so an IOException from opening passes through unchanged.
     * Runtime exceptions and errors are rethrown as they are, and any other throwable is wrapped
     * in an IOException that carries the path.
     */
    InputStream open(String path) throws IOException {
        Object found = resource(path);
        if (found == null) return null;
        try {
            return (InputStream) resourceOpen.invoke(found);
        } catch (IOException failure) {
            throw failure;
        } catch (RuntimeException | Error failure) {
            throw failure;
        } catch (Throwable failure) {
            throw new IOException(path, failure);
        }
    }

    /**
     * True only when the resource exists and its source pack id equals vanilla; a missing resource
     * or any other pack id gives false.
     */
    boolean vanilla(String path) {
        Object found = resource(path);
        if (found == null) return false;
        Object source = MemberBindings.call(packId, found);
        return "vanilla".equals(source);
    }

    /**
     * The path must be text the identifier factory accepts; an empty Optional becomes null.
     */
    private Object resource(String path) {
        return ((Optional<?>) MemberBindings.call(resource,
                MemberBindings.call(manager, minecraft),
                MemberBindings.call(identifier, path))).orElse(null);
    }

    /**
     * Zero offsets reuse position without calling offset; otherwise offset(dx, dy, dz) builds a
     * new position. The lookup goes from block state to block to registry key, which
     * String.valueOf turns into text. For example, dx=0, dy=-1, dz=0 names the block directly
     * below.
     */
    String block(Object world, Object position, int dx, int dy, int dz) {
        Object at = dx == 0 && dy == 0 && dz == 0 ? position
                : MemberBindings.call(offset, position, dx, dy, dz);
        return String.valueOf(MemberBindings.call(key, blocks,
                MemberBindings.call(block, MemberBindings.call(blockState, world, at))));
    }

    /**
     * The coordinate getters are bound on Vec3i, so they accept a BlockPos as well.
     */
    int x(Object pos) {
        return (int) MemberBindings.call(x, pos);
    }

    int y(Object pos) {
        return (int) MemberBindings.call(y, pos);
    }

    int z(Object pos) {
        return (int) MemberBindings.call(z, pos);
    }

    /**
     * For example, get(b, MC, "getResourceManager", PACKS + "ResourceManager") binds
     * net/minecraft/client/Minecraft#getResourceManager()Lnet/minecraft/server/packs/resources/ResourceManager;.
     */
    static MethodHandle get(MemberBindings b, String owner, String method, String type) {
        return noArgs(b, owner, method, "L" + type + ";");
    }

    static MethodHandle noArgs(MemberBindings b, String owner, String method, String result) {
        return b.bind(owner + "#" + method + "()" + result, MemberBindings.Kind.VIRTUAL);
    }
}

/*
 * Resolves where each heart icon sits in the game's GUI textures, and which texture id a player's
 * skin uses, through members bound once for the running release. The constructor chooses member
 * signatures by exact release id. On "1.20.1" every atlas handle stays null, and hearts come from
 * fixed cells of one icon sheet. On later releases, `region` looks up each heart's sprite through
 * manager, texture and sprite on every call. It rebuilds a heart's cached Region only when the
 * atlas hands back a different sprite object, and Region.hud then draws that area on a UiCanvas.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.util.EnumMap;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.render.UiCanvas;
import neutron.spi.port.HealthIndicatorAccess;

final class HealthTextures {
    static final String MC = "net/minecraft/client/Minecraft#";
    static final String TEX = "net/minecraft/client/renderer/texture/";
    private final Object client, atlas, atlasKey;
    private final MethodHandle manager, texture, sprite, u0, v0, u1, v1, skin, body, path;
    /**
     * Atlas sprite ids per heart, built once in the constructor; stays empty when there is no
     * atlas.
     */
    private final EnumMap<HealthIndicatorAccess.Heart, Object> sprites =
            new EnumMap<>(HealthIndicatorAccess.Heart.class);
    /**
     * Last sprite object returned for each heart, compared by identity so that UVs are recomputed
     * only when the atlas returns a new object.
     */
    private final EnumMap<HealthIndicatorAccess.Heart, Object> stitched =
            new EnumMap<>(HealthIndicatorAccess.Heart.class);
    /**
     * Cached draw region per heart, shared by both the icon-sheet path and the atlas path.
     */
    private final EnumMap<HealthIndicatorAccess.Heart, Region> regions =
            new EnumMap<>(HealthIndicatorAccess.Heart.class);

    /**
     * Texture id plus normalized corners: u,v is the top-left and right,bottom is the
     * bottom-right, each in 0..1.
     */
    record Region(Object texture, float u, float v, float right, float bottom) {
        void hud(UiCanvas canvas, float x, float y, float size) {
            // Normalized UVs are mapped onto a fixed virtual texture size.
            int basis = 65536;
            // Example: u 0.25 and right 0.5 give left 16384 and width 32768 - 16384 = 16384, which
            // is a quarter of the virtual width.
            int left = Math.round(u * basis);
            int top = Math.round(v * basis);
            canvas.gameTexture(texture, basis, basis, left, top,
                    Math.round(right * basis) - left, Math.round(bottom * basis) - top, x, y, size, size);
        }
    }

    HealthTextures(String release, MemberBindings bindings, Object client) {
        this.client = client;
        // Matching is exact string equality, so any other release id takes the default branch of
        // every choice below, such as Identifier and getTextureManager.
        boolean old = release.equals("1.20.1"), middle = release.equals("1.21.4"), atlasManager = release.equals("26.4");
        String location = "net/minecraft/resources/" + (old || middle ? "ResourceLocation" : "Identifier");
        String id = "L" + location + ";";
        MethodHandle key = bindings.bind(
                location + (old ? "#<init>(Ljava/lang/String;)V" : "#parse(Ljava/lang/String;)" + id),
                old ? MemberBindings.Kind.CONSTRUCTOR : MemberBindings.Kind.STATIC);
        atlas = MemberBindings.call(key, old ? "textures/gui/icons.png" : "textures/atlas/gui.png");
        String atlases = "net/minecraft/client/resources/model/sprite/AtlasManager";
        // With the atlas manager, the lookup key for getAtlasOrThrow is the static GUI atlas id;
        // otherwise the atlas id itself is the key passed to getTexture.
        atlasKey = atlasManager
                ? MemberBindings.call(bindings.bind("net/minecraft/data/AtlasIds#GUI", MemberBindings.Kind.GET_STATIC))
                : atlas;
        manager = old ? null : bindings.bind(MC + (atlasManager
                ? "getAtlasManager()L" + atlases + ";"
                : "getTextureManager()Lnet/minecraft/client/renderer/texture/TextureManager;"),
                MemberBindings.Kind.VIRTUAL);
        texture = old ? null : bindings.bind(atlasManager
                ? atlases + "#getAtlasOrThrow(" + id + ")Lnet/minecraft/client/renderer/texture/TextureAtlas;"
                : TEX + "TextureManager#getTexture(" + id + ")Lnet/minecraft/client/renderer/texture/AbstractTexture;",
                MemberBindings.Kind.VIRTUAL);
        sprite = old ? null : bindings.bind(TEX + "TextureAtlas#getSprite(" + id
                + ")Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;", MemberBindings.Kind.VIRTUAL);
        u0 = old ? null : bindings.bind(TEX + "TextureAtlasSprite#getU0()F", MemberBindings.Kind.VIRTUAL);
        v0 = old ? null : bindings.bind(TEX + "TextureAtlasSprite#getV0()F", MemberBindings.Kind.VIRTUAL);
        u1 = old ? null : bindings.bind(TEX + "TextureAtlasSprite#getU1()F", MemberBindings.Kind.VIRTUAL);
        v1 = old ? null : bindings.bind(TEX + "TextureAtlasSprite#getV1()F", MemberBindings.Kind.VIRTUAL);
        if (!old) for (var heart : HealthIndicatorAccess.Heart.values()) sprites.put(heart, MemberBindings.call(key, heart.sprite));
        String type = (middle ? "net/minecraft/client/resources" : "net/minecraft/world/entity/player") + "/PlayerSkin";
        skin = bindings.bind("net/minecraft/client/player/AbstractClientPlayer#"
                + (old ? "getSkinTextureLocation()" + id : "getSkin()L" + type + ";"), MemberBindings.Kind.VIRTUAL);
        // Bound only when neither old nor middle, in which case skin needs an extra body() step
        // before texturePath().
        body = !old && !middle ? bindings.bind(type + "#body()Lnet/minecraft/core/ClientAsset$Texture;",
                MemberBindings.Kind.VIRTUAL) : null;
        path = old ? null : bindings.bind(middle
                ? type + "#texture()" + id
                : "net/minecraft/core/ClientAsset$Texture#texturePath()" + id,
                MemberBindings.Kind.VIRTUAL);
    }

    /**
     * Old release: the skin location is returned directly, since path is null. Middle: getSkin
     * then texture(). Others: getSkin, then body(), then texturePath().
     */
    Object skin(Object actor) {
        Object value = MemberBindings.call(skin, actor);
        return path == null ? value
                : MemberBindings.call(path, body == null ? value : MemberBindings.call(body, value));
    }

    Region region(HealthIndicatorAccess.Heart heart) {
        // Without a sprite atlas, hearts are 9x9 cells in the 256x256 icon sheet.
        if (sprite == null) return regions.computeIfAbsent(heart, key -> new Region(atlas,
                key.u / 256.0F, 0F, (key.u + 9) / 256.0F, 9 / 256.0F));
        // The chain client → manager → atlas (by atlasKey) → sprite (by id) runs on every call, so
        // a restitched atlas is noticed on the next draw.
        Object image = MemberBindings.call(sprite, MemberBindings.call(texture,
                MemberBindings.call(manager, client), atlasKey), sprites.get(heart));
        // Recompute UVs only when the atlas has been restitched.
        if (stitched.get(heart) != image) {
            stitched.put(heart, image);
            regions.put(heart, new Region(atlas,
                    ((Float) MemberBindings.call(u0, image)).floatValue(),
                    ((Float) MemberBindings.call(v0, image)).floatValue(),
                    ((Float) MemberBindings.call(u1, image)).floatValue(),
                    ((Float) MemberBindings.call(v1, image)).floatValue()));
        }
        // Returns the cached Region unchanged when the sprite object is the same as last time.
        return regions.get(heart);
    }
}

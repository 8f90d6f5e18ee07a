/*
 * Turns the local player's currently loaded skin texture into a 64-wide BufferedImage plus a
 * slim-model flag for the cosmetics preview. The constructor resolves game members once through
 * MemberBindings, choosing descriptors by the host release id. On every call, get() walks from the
 * client to the player, then the skin, the texture key and the texture manager. A texture backed
 * by a native image is copied pixel by pixel; any other texture is re-read as a PNG from a
 * downloaded file, a cached skin file or the resource manager. The last result is memoised against
 * the texture object's identity until clear().
 */
package neutron.adapter.common.cosmetics.capes;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.skins.CachedSkinFiles;
import neutron.core.cosmetics.PreviewSkin;
import neutron.spi.Host;

/**
 * Reads only the local player's already-loaded skin texture for the preview.
 */
public final class PreviewSkinSource implements PreviewSkin.Source {
    private static final String MC = "net/minecraft/client/Minecraft#";
    private static final String ACTOR = "net/minecraft/client/player/AbstractClientPlayer#";
    /**
     * Handles left null for a release are never invoked, because get() first tests path, body,
     * dynamic, http or cachedFiles before using anything that depends on them.
     */
    private final Object client; private final MethodHandle player, skin, model, body, path, manager, texture,
            pixels, width, height, colors, resources, open, file; private final Class<?> dynamic, http;
    private final CachedSkinFiles cachedFiles; private final boolean abgr;
    /**
     * Memo state for get(): revision is the native image or texture object last turned into
     * cached, compared by reference, and cachedSlim is the model flag it was built with.
     */
    private Object revision; private boolean cachedSlim; private PreviewSkin cached;

    PreviewSkinSource(Host host, MemberBindings bindings, Object client) {
        this.client = client;
        // At most one flag is true; with none, the else branches below apply, where the skin
        // record lives in the player entity package and the texture path is reached through
        // body().
        boolean old = host.releaseId().equals("1.20.1"), middle = host.releaseId().equals("1.21.4"),
                handleTextures = host.releaseId().equals("26.4");
        // Every descriptor below that takes or returns a texture key reuses this type string.
        String location = old || middle ? "Lnet/minecraft/resources/ResourceLocation;" : "Lnet/minecraft/resources/Identifier;";
        // Only on 1.20.1 are pixels read via getPixelsRGBA, and get() then swaps byte positions
        // before building the image.
        abgr = old;
        player = bindings.bind(MC + "player", MemberBindings.Kind.GET);
        String type = (middle ? "net/minecraft/client/resources" : "net/minecraft/world/entity/player") + "/PlayerSkin";
        // On 1.20.1 this call returns the texture key itself; other layouts return a skin record
        // from which model, body and path are read.
        skin = bindings.bind(ACTOR + (old ? "getSkinTextureLocation()" + location : "getSkin()L" + type + ";"), MemberBindings.Kind.VIRTUAL);
        model = bindings.bind(old
                ? ACTOR + "getModelName()Ljava/lang/String;"
                : type + "#model()L" + (middle ? type + "$Model" : "net/minecraft/world/entity/player/PlayerModelType") + ";",
                MemberBindings.Kind.VIRTUAL);
        body = old || middle ? null : bindings.bind(type + "#body()Lnet/minecraft/core/ClientAsset$Texture;", MemberBindings.Kind.VIRTUAL);
        // path stays null only on 1.20.1, and get() uses that to recognise the layout; 1.21.4
        // reads the key straight from the skin record without body().
        path = old ? null : bindings.bind(middle ? type + "#texture()" + location
                : "net/minecraft/core/ClientAsset$Texture#texturePath()" + location, MemberBindings.Kind.VIRTUAL);
        manager = bindings.bind(MC + "getTextureManager()Lnet/minecraft/client/renderer/texture/TextureManager;",
                MemberBindings.Kind.VIRTUAL);
        String textureType = handleTextures ? "TextureHandle" : "AbstractTexture";
        texture = bindings.bind("net/minecraft/client/renderer/texture/TextureManager#getTexture("
                + location + ")Lnet/minecraft/client/renderer/texture/" + textureType + ";", MemberBindings.Kind.VIRTUAL);
        // With texture handles, dynamic and http are null, so get() always takes the file branch
        // and looks keys up in CachedSkinFiles.
        dynamic = handleTextures ? null : bindings.type("net/minecraft/client/renderer/texture/DynamicTexture");
        pixels = handleTextures ? null : bindings.bind(
                "net/minecraft/client/renderer/texture/DynamicTexture#getPixels()Lcom/mojang/blaze3d/platform/NativeImage;",
                MemberBindings.Kind.VIRTUAL);
        cachedFiles = handleTextures ? new CachedSkinFiles(bindings, client) : null;
        width = bindings.bind("com/mojang/blaze3d/platform/NativeImage#getWidth()I", MemberBindings.Kind.VIRTUAL);
        height = bindings.bind("com/mojang/blaze3d/platform/NativeImage#getHeight()I", MemberBindings.Kind.VIRTUAL);
        colors = bindings.bind("com/mojang/blaze3d/platform/NativeImage#"
                + (old ? "getPixelsRGBA" : "getPixels") + "()[I", MemberBindings.Kind.VIRTUAL);
        resources = bindings.bind(MC + "getResourceManager()Lnet/minecraft/server/packs/resources/ResourceManager;",
                MemberBindings.Kind.VIRTUAL);
        open = bindings.bind("net/minecraft/server/packs/resources/ResourceProvider#open("
                + location + ")Ljava/io/InputStream;", MemberBindings.Kind.VIRTUAL);
        // Only 1.20.1 reads the downloaded-file field; elsewhere such textures fall through to the
        // cached-file or resource lookup.
        http = old ? bindings.type("net/minecraft/client/renderer/texture/HttpTexture") : null;
        file = old ? bindings.bind("net/minecraft/client/renderer/texture/HttpTexture#file", MemberBindings.Kind.GET) : null;
    }

    /**
     * Any binding failure is logged and replaced by a source whose get() always returns null, so
     * bind never returns null.
     */
    public static PreviewSkin.Source bind(Host host, MemberBindings bindings, Object client) {
        try { return new PreviewSkinSource(host, bindings, client); }
        catch (RuntimeException | LinkageError failure) {
            host.log("Unable to bind preview skin source", failure);
            return () -> null;
        }
    }

    @Override public PreviewSkin get() {
        try {
            // Each early null leaves the memo untouched, so the next call simply retries.
            Object self = MemberBindings.call(player, client); if (self == null) return null;
            Object value = MemberBindings.call(skin, self); if (value == null) return null;
            Object modelValue = MemberBindings.call(model, path == null ? self : value);
            // An enum model matches by constant name and anything else by its string, both
            // ignoring case; null becomes "null" and so gives false.
            boolean slim = modelValue instanceof Enum<?> e ? e.name().equalsIgnoreCase("SLIM")
                    : "slim".equalsIgnoreCase(String.valueOf(modelValue));
            // Key resolution: 1.20.1 uses the skin value directly, 1.21.4 calls texture() on it,
            // and other layouts call body() then texturePath().
            Object key = path == null ? value : MemberBindings.call(path,
                    body == null ? value : MemberBindings.call(body, value)); if (key == null) return null;
            Object tex = MemberBindings.call(texture, MemberBindings.call(manager, client), key);
            if (tex == null) return null;
            Object nativeImage = dynamic != null && dynamic.isInstance(tex)
                    ? MemberBindings.call(pixels, tex) : null;
            Object current = nativeImage == null ? tex : nativeImage;
            // Comparison is by reference, so a newly loaded object rebuilds the preview even if
            // its pixels are identical, and a change of the slim flag alone also rebuilds it.
            if (current == revision && cachedSlim == slim) return cached;
            BufferedImage image;
            if (nativeImage != null) {
                int w = (Integer) MemberBindings.call(width, nativeImage);
                int h = (Integer) MemberBindings.call(height, nativeImage);
                if (w != 64 || (h != 32 && h != 64)) return null;
                int[] rgba = (int[]) MemberBindings.call(colors, nativeImage);
                int[] argb = new int[rgba.length];
                for (int i = 0; i < rgba.length; i++) { int c = rgba[i];
                    // With abgr the low and third bytes swap while alpha and green stay put, e.g.
                    // 0xAABBCCDD becomes 0xAADDCCBB.
                    argb[i] = abgr ? (c & 0xFF00FF00) | ((c & 255) << 16) | ((c >>> 16) & 255) : c; }
                image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                image.setRGB(0, 0, w, h, argb, 0, w);
            } else {
                File download = http != null && http.isInstance(tex) ? (File) MemberBindings.call(file, tex) : null;
                // A download texture whose file is missing or not a regular file yields null, so a
                // later call can retry once it exists.
                if (http != null && http.isInstance(tex) && (download == null || !download.isFile())) return null;
                Path cachedPath = download != null ? download.toPath()
                        : cachedFiles == null ? null : cachedFiles.find(key);
                try (InputStream in = cachedPath == null
                        ? (InputStream) MemberBindings.call(open, MemberBindings.call(resources, client), key)
                        : Files.newInputStream(cachedPath)) {
                    image = ImageIO.read(in);
                    // Only images read from disk pass through legacyAlpha; resource streams keep
                    // their alpha as read.
                    if (cachedPath != null) image = legacyAlpha(image);
                }
            }
            // ImageIO.read returns null for unreadable data, which lands here alongside wrong
            // sizes.
            if (image == null || image.getWidth() != 64 || (image.getHeight() != 32 && image.getHeight() != 64)) return null;
            revision = current; cachedSlim = slim; return cached = new PreviewSkin(image, slim);
        } catch (Exception | LinkageError unavailable) { return null; }
    }

    /**
     * Returns an ARGB copy with normalised alpha and never modifies the input; null or sizes other
     * than 64x32 and 64x64 come back unchanged.
     */
    static BufferedImage legacyAlpha(BufferedImage image) {
        if (image == null || image.getWidth() != 64 || (image.getHeight() != 32 && image.getHeight() != 64)) return image;
        int height = image.getHeight();
        BufferedImage copy = new BufferedImage(64, height, BufferedImage.TYPE_INT_ARGB);
        copy.setRGB(0, 0, 64, height, image.getRGB(0, 0, 64, height, null, 0, 64), 0, 64);
        // opaqueHat stays true only if every pixel in columns 32-63 of rows 0-31 has alpha of at
        // least 128.
        boolean opaqueHat = true;
        for (int y = 0; y < 32; y++)
            for (int x = 32; x < 64; x++) if ((copy.getRGB(x, y) >>> 24) < 128) opaqueHat = false;
        // Only for 64x32 images, a fully opaque region there is made transparent by clearing the
        // alpha byte while keeping the colour bits.
        if (height == 32 && opaqueHat)
            for (int y = 0; y < 32; y++)
                for (int x = 32; x < 64; x++) copy.setRGB(x, y, copy.getRGB(x, y) & 0x00FFFFFF);
        // Columns 0-31 of rows 0-15 and all columns of rows 16-31 are forced to full alpha.
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < (y < 16 ? 32 : 64); x++) copy.setRGB(x, y, copy.getRGB(x, y) | 0xFF000000);
        if (height == 64)
            for (int y = 48; y < 64; y++)
                for (int x = 16; x < 48; x++) copy.setRGB(x, y, copy.getRGB(x, y) | 0xFF000000);
        return copy;
    }

    /**
     * A null revision never equals a texture, so the next get() always rebuilds.
     */
    @Override public void clear() { revision = null; cached = null; }
}

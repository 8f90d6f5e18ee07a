/*
 * Draws wardrobe previews by rasterising model quads into a square software image and then handing
 * that image to a Surface. By default the Surface is drawRows, which turns pixel runs into canvas
 * rectangles. An outfit is drawn on the player's skin, supplied by a PreviewSkin.Source, or on a
 * built-in mannequin when no skin is available. A custom cape chosen with customCape is loaded
 * once from the game directory. The texture lookup built by the package constructor reads that
 * loaded image lazily. release drops every cache so the next call reloads.
 */
package neutron.adapter.common.cosmetics.capes;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.cosmetics.CustomCape;
import neutron.core.cosmetics.PreviewSkin;
import neutron.core.cosmetics.PreviewSkinMesh;
import neutron.spi.Canvas;
import neutron.spi.Host;
import neutron.spi.port.WardrobePreview;

/**
 * Renders wardrobe models into a software raster and draws the result through a surface.
 */
public final class ModernWardrobePreview implements WardrobePreview {
    /**
     * Receives the finished raster and the square area on the canvas. release is called from the
     * preview's own release.
     */
    public interface Surface {
        void draw(Canvas canvas, BufferedImage image, float x, float y, float size);

        default void release() {}
    }

    /**
     * Reads the game directory for custom capes and binds the player skin source.
     */
    public static ModernWardrobePreview bind(Host host, MemberBindings bindings, Object client) {
        // If the game directory cannot be read, the preview is still built with a null directory,
        // and customCape then never loads anything. Errors are rethrown instead of being logged.
        File directory = null;
        try {
            directory = (File) bindings.bind("net/minecraft/client/Minecraft#gameDirectory",
                    MemberBindings.Kind.GET).invoke(client);
        } catch (Throwable failure) {
            if (failure instanceof Error error) throw error;
            host.log("Custom cape directory unavailable", failure);
        }
        ModernWardrobePreview preview = new ModernWardrobePreview(directory);
        // The skin source is assigned after construction, which is why the field is not final.
        preview.skins = PreviewSkinSource.bind(host, bindings, client);
        return preview;
    }

    private final Function<String, BufferedImage> textures;
    private final Surface surface;
    /**
     * The default source yields no skin, so outfits fall back to the mannequin.
     */
    private PreviewSkin.Source skins = () -> null;
    private final File gameDirectory;
    private BufferedImage custom;
    private String filename;

    ModernWardrobePreview(File directory) {
        gameDirectory = directory;
        // The supplier reads the custom field each time it is called, so it sees a cape loaded
        // later by customCape.
        textures = new PreviewTextures(() -> custom);
        surface = ModernWardrobePreview::drawRows;
    }

    public int customCape(String name) {
        // A disk read happens only when the name changes, with null compared safely. Repeating the
        // same name reuses the cached image, even when that image failed to load and is null.
        if (!Objects.equals(name, filename)) {
            filename = name;
            custom = null;
            if (name != null && gameDirectory != null) try {
                custom = CustomCape.load(gameDirectory, name);
            } catch (IOException ignored) {
            }
        }
        return CustomCape.frames(custom);
    }

    /** Create a preview that draws with the supplied texture lookup. */
    public ModernWardrobePreview(Function<String, BufferedImage> textures) { this(textures, ModernWardrobePreview::drawRows); }

    /** Create a preview for a supplied surface. */
    public ModernWardrobePreview(Function<String, BufferedImage> textures, Surface surface) {
        this(textures, surface, () -> null);
    }

    /** Create a preview for a supplied surface and skin source. */
    ModernWardrobePreview(Function<String, BufferedImage> textures, Surface surface, PreviewSkin.Source skins) {
        // The public constructors have no game directory, so customCape never loads a file. Their
        // lookup is only cleared by release when it is a PreviewTextures.
        gameDirectory = null;
        this.skins = Objects.requireNonNull(skins);
        this.textures = Objects.requireNonNull(textures);
        this.surface = Objects.requireNonNull(surface);
    }

    @Override
    public void release() {
        // Clearing filename forces the next customCape call to reload, even for the same name.
        filename = null;
        custom = null;
        if (textures instanceof PreviewTextures cache) cache.clear();
        surface.release();
        skins.clear();
    }

    @Override public void outfit(Canvas canvas, List<? extends Model> models,
            float cx, float cy, float scale, float yaw) {
        draw(canvas, models, true, cx, cy, scale, yaw);
    }

    @Override public void item(Canvas canvas, Model model,
            float cx, float cy, float scale, float yaw) {
        if (model != null) draw(canvas, List.of(model), false, cx, cy, scale, yaw);
    }

    private void draw(Canvas canvas, List<? extends Model> models, boolean outfit,
            float cx, float cy, float scale, float yaw) {
        // The preview is 56 pixels per unit of scale. Non-positive, NaN or infinite values draw
        // nothing. For example, scale 5 gives a size of 280, a raster clamped to 256 pixels and a
        // draw area of 280.
        float size = 56F * scale;
        if (!(size > 0F) || !Float.isFinite(size) || !Float.isFinite(yaw)) return;
        PreviewRaster scene = new PreviewRaster(Math.max(1, Math.min(256, (int) Math.ceil(size))), yaw);
        if (outfit) {
            PreviewSkin skin = skins.get();
            // The skin mesh is offset up by 8 like outfit models. When there is no skin, or emit
            // returns false, the mannequin is drawn instead.
            if (skin == null || !PreviewSkinMesh.emit(skin,
                    scene.quads(0F, -8F, 0F, false, skin.image)::vertex)) mannequin(scene);
        }
        for (Model model : models) {
            String key = model.texture();
            BufferedImage texture = model.localImage();
            // A local image wins over the keyed lookup. A keyed model whose texture is missing is
            // skipped, while a model with no key is still emitted.
            if (texture == null && key != null) texture = textures.apply(key);
            if (key != null && texture == null) continue;
            // Outfit pieces share a base height of -8. Item views centre each slot on its own, and
            // reverse is set for item capes and wings and for shields not worn on the back.
            float x = 0F, y = outfit ? -8F : 0F, z = 0F;
            boolean reverse = false;
            switch (model.slot()) {
                case CAPE, WINGS -> {
                    if (outfit) z = 2.5F; else { y = model.slot() == Slot.CAPE ? -8F : -3F; reverse = true; }
                }
                case PET -> { if (outfit) x = 6F; else y = 2.5F; }
                case HEAD -> { if (!outfit) y = 7F; }
                case FACE -> { if (!outfit) y = 3.5F; }
                case SHIELD -> {
                    if (outfit && model.onBack()) { y += 6F; z = 3.5F; } else {
                        reverse = true;
                        // A shield in hand sits at x -6 for the right arm and 6 otherwise, at y 0
                        // and z -3.
                        if (outfit) { x = model.rightArm() ? -6F : 6F; y += 8F; z = -3F; }
                    }
                }
            }
            model.emit(scene.quads(x, y, z, reverse, texture));
        }
        // The raster is centred on (cx, cy).
        surface.draw(canvas, scene.finish(), cx - size / 2F, cy - size / 2F, size);
    }

    private static void mannequin(PreviewRaster scene) {
        scene.box(-4, -16, -4, 8, 8, 8, 0xC79372);
        scene.box(-4.06F, -16.06F, -4.06F, 8.12F, 2.25F, 8.12F, 0x4C3934);
        scene.box(-2.55F, -12.65F, -4.06F, 1.25F, .68F, .1F, 0x40333A);
        scene.box(1.3F, -12.65F, -4.06F, 1.25F, .68F, .1F, 0x40333A);
        scene.box(-4, -8, -2, 8, 12, 4, 0x365968);
        // The side -1 puts the arm at x -8 and the leg at x -4, and the side 1 puts them at 4 and
        // 0.
        for (int side : new int[]{-1, 1}) {
            int arm = side < 0 ? -8 : 4;
            int leg = side < 0 ? -4 : 0;
            scene.box(arm, -8, -2, 4, 8.5F, 4, 0x365968);
            scene.box(arm + 0.1F, 0.5F, -1.9F, 3.8F, 3.5F, 3.8F, 0xC79372);
            scene.box(leg, 4, -2, 3.96F, 10, 4, 0x303E50);
            scene.box(leg, 14, -2.2F, 3.96F, 2, 4.2F, 0x26303B);
        }
    }

    /** Item cards are not drawn by this preview. */
    @Override public boolean card(Canvas canvas, String key, float x, float y, float size, float opacity) {
        return false;
    }

    private static void drawRows(Canvas canvas, BufferedImage image, float x, float y, float size) {
        // The image is treated as square, so its width also gives the number of rows. Each run of
        // equal ARGB pixels in a row becomes one rectangle, and fully transparent runs are
        // skipped. For example, n=4 with size 8 gives a step of 2, and a row A A B clear yields a
        // rectangle 4 wide for A and one 2 wide for B.
        int n = image.getWidth();
        float step = size / n;
        for (int row = 0; row < n; row++)
            for (int start = 0; start < n;) {
                int argb = image.getRGB(start, row), end = start + 1;
                while (end < n && image.getRGB(end, row) == argb) end++;
                if (argb >>> 24 != 0) canvas.rect(x + start * step, y + row * step,
                        (end - start) * step, step, argb);
                start = end;
            }
    }
}

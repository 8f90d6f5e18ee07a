/*
 * Uploads BufferedImages as client textures through GuiBindings. The four pixel-unpack parameters
 * are read before each upload and written back in a finally block, so they come back even when
 * registration fails. register copies the image pixel by pixel, swapping red and blue with abgr.
 * It then wraps the image in a texture, sets filtering, optionally generates mipmaps and registers
 * the result with the texture manager under "neutron_gui". retire releases a registered handle
 * through the same manager.
 */
package neutron.adapter.mc1201.render;

import java.awt.image.BufferedImage;

import neutron.core.render.TextureStore;

final class GameTextures implements TextureStore {
    // OpenGL pixel-unpack parameters saved and restored around each upload.
    private static final int GL_UNPACK_ROW_LENGTH = 3314;
    private static final int GL_UNPACK_SKIP_ROWS = 3315;
    private static final int GL_UNPACK_SKIP_PIXELS = 3316;
    private static final int GL_UNPACK_ALIGNMENT = 3317;
    private final GuiBindings api;
    /**
     * Texture manager fetched once from the client object.
     */
    private final Object manager;

    GameTextures(GuiBindings api, Object minecraft) {
        this.api = api; this.manager = api.call(GuiMember.MANAGER, minecraft);
    }

    /**
     * Plain uploads skip mipmaps, while thumbnails get them.
     */
    @Override public Object upload(BufferedImage pixels) { return upload(pixels, false); }
    public Object uploadThumbnail(BufferedImage pixels) { return upload(pixels, true); }

    private Object upload(BufferedImage pixels, boolean mipmaps) {
        int rowLength = integer(GL_UNPACK_ROW_LENGTH), skipRows = integer(GL_UNPACK_SKIP_ROWS),
                skipPixels = integer(GL_UNPACK_SKIP_PIXELS), alignment = integer(GL_UNPACK_ALIGNMENT);
        try {
            return register(pixels, mipmaps);
        } finally {
            api.call(GuiMember.PIXEL_STORE, GL_UNPACK_ROW_LENGTH, rowLength);
            api.call(GuiMember.PIXEL_STORE, GL_UNPACK_SKIP_ROWS, skipRows);
            api.call(GuiMember.PIXEL_STORE, GL_UNPACK_SKIP_PIXELS, skipPixels);
            api.call(GuiMember.PIXEL_STORE, GL_UNPACK_ALIGNMENT, alignment);
        }
    }

    private int integer(int parameter) { return (int) GuiBindings.invoke(api.integer, parameter); }

    private Object register(BufferedImage pixels, boolean mipmaps) {
        int w = pixels.getWidth(), h = pixels.getHeight();
        // The image is created with w, h and false. texture stays null until wrapping succeeds,
        // which tells the failure path what to close.
        Object image = api.call(GuiMember.IMAGE, w, h, false), texture = null;
        try {
            // One row buffer of width w is reused for every row. getRGB fills it with ARGB ints.
            int[] row = new int[w];
            for (int y = 0; y < h; y++) {
                pixels.getRGB(0, y, w, 1, row, 0, w);
                // invokeExact works because pixel was adapted to (Object, int, int, int)void, so
                // no boxing happens per pixel.
                for (int x = 0; x < w; x++) api.pixel.invokeExact(image, x, y, abgr(row[x]));
            }
            texture = api.call(GuiMember.TEXTURE, image);
            api.call(GuiMember.FILTER, texture, true, mipmaps);
            if (mipmaps) api.mipmaps.generate(w, h);
            return api.call(GuiMember.REGISTER, manager, "neutron_gui", texture);
        } catch (Throwable failure) {
            if (texture == null) api.call(GuiMember.CLOSE_IMAGE, image); else api.call(GuiMember.CLOSE_TEXTURE, texture);
            if (failure instanceof RuntimeException error) throw error;
            if (failure instanceof Error error) throw error;
            throw new IllegalStateException("Texture upload failed", failure);
        }
    }

    /**
     * Keeps alpha and green and swaps the low and high colour bytes. For example, 0x11223344
     * becomes 0x11003300 | 0x440000 | 0x22, which is 0x11443322.
     */
    static int abgr(int argb) {
        return (argb & 0xff00ff00) | ((argb & 0xff) << 16) | ((argb >>> 16) & 0xff);
    }

    @Override public void retire(Object handle) { api.call(GuiMember.RELEASE, manager, handle); }
}

/*
 * Turns AWT images into textures registered with the game's texture manager, and hands their later
 * release to a fenced retirement helper. Each upload copies pixels row by row into a native image.
 * It then either wraps that image in a dynamic texture with one shared linear clamp-to-edge
 * sampler, or, when the bindings supply an image factory, builds texture resources registered
 * through a provider. The helper is given the private release callback along with the fence and
 * client schedule calls.
 */
package neutron.adapter.mc262.render;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import neutron.adapter.common.draw.FencedTextureRetirements;
import neutron.core.render.TextureStore;

/// Uploads images as game textures and retires them through fenced tasks.
final class GameTextures implements TextureStore {
    private final GuiBindings api;
    /**
     * Texture resources created on the provider path, keyed by id, so release can close them; ids
     * from the dynamic texture path never enter this map.
     */
    private final Map<Object, Object> externalTextures = new HashMap<>();
    private final Object manager;
    private final Object sampler;
    /**
     * Random per instance, so ids from separate stores cannot collide; within one store the first
     * two uploads get paths ending in /0 and /1.
     */
    private final String prefix = "gui/" + UUID.randomUUID() + "/";
    private long sequence;
    private final FencedTextureRetirements retirements;

    GameTextures(GuiBindings api, Object client) {
        this.api = api;
        manager = api.call(GuiMember.MANAGER, client);
        retirements = new FencedTextureRetirements(this::release,
                task -> api.call(GuiMember.FENCE, task),
                task -> api.call(GuiMember.SCHEDULE, client, task));
        sampler = api.call(GuiMember.CLAMP, api.call(GuiMember.SAMPLERS),
                api.call(GuiMember.LINEAR));
    }

    /**
     * Unregisters the id from the manager, then closes provider-path resources if any were
     * recorded for it.
     */
    private void release(Object id) {
        api.call(GuiMember.RELEASE, manager, id);
        Object resources = externalTextures.remove(id);
        if (resources != null) api.call(GuiMember.CLOSE_TEXTURE, resources);
    }

    @Override
    public Object upload(BufferedImage pixels) {
        // Each upload gets a unique path under this instance's random prefix.
        String path = prefix + sequence++;
        Object id = api.call(GuiMember.ID, "neutron", path);
        int width = pixels.getWidth();
        int height = pixels.getHeight();
        Object image = api.call(GuiMember.IMAGE, width, height, false);
        Object texture = null;
        try {
            int[] row = new int[width];
            for (int y = 0; y < height; y++) {
                pixels.getRGB(0, y, width, 1, row, 0, width);
                for (int x = 0; x < width; x++)
                    api.pixel.invokeExact(image, x, y, row[x]);
            }
            Supplier<String> name = () -> path;
            // Null exactly when the bindings skipped TEXTURE and SAMPLER, so those members are
            // only called when they were bound.
            if (api.fromImage == null) {
                texture = api.call(GuiMember.TEXTURE, name, image);
                api.call(GuiMember.SAMPLER, texture, sampler);
                api.call(GuiMember.REGISTER, manager, id, texture);
            } else {
                // The texture resources are registered through an external provider and closed on release.
                texture = GuiBindings.invoke(api.fromImage, name, image, sampler);
                // The native image is closed once the resources exist, so a later registration
                // failure closes the texture instead.
                api.call(GuiMember.CLOSE_IMAGE, image);
                api.call(GuiMember.REGISTER, manager, id,
                        GuiBindings.invoke(api.externalProvider, texture));
                externalTextures.put(id, texture);
            }
            return id;
        } catch (Throwable failure) {
            try {
                // Closes whichever object holds the pixels at the point of failure: the bare image
                // before a texture exists, otherwise the texture.
                if (texture == null) api.call(GuiMember.CLOSE_IMAGE, image);
                else api.call(GuiMember.CLOSE_TEXTURE, texture);
            } catch (Throwable cleanup) {
                failure.addSuppressed(cleanup);
            }
            // Unchecked throwables pass through unchanged; only checked ones are wrapped with the
            // failing path.
            if (failure instanceof Error e) throw e;
            if (failure instanceof RuntimeException e) throw e;
            throw new IllegalStateException("Failed to upload " + path, failure);
        }
    }

    @Override
    public void retire(Object id) {
        retirements.retire(id);
    }

    void afterSubmission() {
        retirements.afterSubmission();
    }

    void close() {
        retirements.close();
    }
}

/*
 * Uploads images as dynamic textures of the game's texture manager, for the 1.21.11 and 26.1 GUI
 * renderers. Each upload copies the pixels into a native image, wraps it in a DynamicTexture with
 * one shared linear clamp-to-edge sampler and registers it under an id unique to the store; a
 * retired texture is released behind a GPU fence after the frame that drew it has been submitted.
 */
package neutron.adapter.common.draw;

import java.awt.image.BufferedImage;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodType;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.render.TextureStore;

/** Uploads images as dynamic textures registered with the game's texture manager. */
public final class DynamicTextureStore implements TextureStore {
    private static final String TEXTURE = "net/minecraft/client/renderer/texture/";
    private static final String IMAGE = "com/mojang/blaze3d/platform/NativeImage#";
    private static final String SYSTEM = "com/mojang/blaze3d/systems/";

    private final Object manager, sampler;
    private final MethodHandle id, image, pixel, closeImage, texture, closeTexture, setSampler,
            register, release;
    /** Random per instance, so ids of separate stores never collide. */
    private final String prefix = "gui/" + UUID.randomUUID() + "/";
    private final FencedTextureRetirements retirements;
    private long sequence;

    /** fence runs an action once the GPU has passed the current point; schedule runs one on the client thread. */
    public DynamicTextureStore(MemberBindings members, Object minecraft, Consumer<Runnable> fence,
            Consumer<Runnable> schedule) {
        String manager = TEXTURE + "TextureManager";
        this.manager = MemberBindings.call(members.bind("net/minecraft/client/Minecraft#getTextureManager()L"
                + manager + ";", MemberBindings.Kind.VIRTUAL), minecraft);
        id = members.bind("net/minecraft/resources/Identifier#fromNamespaceAndPath(Ljava/lang/String;"
                + "Ljava/lang/String;)Lnet/minecraft/resources/Identifier;", MemberBindings.Kind.STATIC);
        image = members.bind(IMAGE + "<init>(IIZ)V", MemberBindings.Kind.CONSTRUCTOR);
        pixel = members.bind(IMAGE + "setPixel(III)V", MemberBindings.Kind.VIRTUAL)
                .asType(MethodType.methodType(void.class, Object.class, int.class, int.class, int.class));
        closeImage = members.bind(IMAGE + "close()V", MemberBindings.Kind.VIRTUAL);
        texture = members.bind(TEXTURE + "DynamicTexture#<init>(Ljava/util/function/Supplier;"
                + "Lcom/mojang/blaze3d/platform/NativeImage;)V", MemberBindings.Kind.CONSTRUCTOR);
        closeTexture = members.bind(TEXTURE + "DynamicTexture#close()V", MemberBindings.Kind.VIRTUAL);
        setSampler = members.bind(TEXTURE + "AbstractTexture#sampler", MemberBindings.Kind.SET);
        register = members.bind(manager + "#register(Lnet/minecraft/resources/Identifier;L" + TEXTURE
                + "AbstractTexture;)V", MemberBindings.Kind.VIRTUAL);
        release = members.bind(manager + "#release(Lnet/minecraft/resources/Identifier;)V",
                MemberBindings.Kind.VIRTUAL);
        // One linear clamp-to-edge sampler serves every texture of the store.
        Object samplers = MemberBindings.call(members.bind(SYSTEM + "RenderSystem#getSamplerCache()L"
                + SYSTEM + "SamplerCache;", MemberBindings.Kind.STATIC));
        sampler = MemberBindings.call(members.bind(SYSTEM + "SamplerCache#getClampToEdge("
                + "Lcom/mojang/blaze3d/textures/FilterMode;)Lcom/mojang/blaze3d/textures/GpuSampler;",
                MemberBindings.Kind.VIRTUAL), samplers, MemberBindings.call(members.bind(
                "com/mojang/blaze3d/textures/FilterMode#LINEAR", MemberBindings.Kind.GET_STATIC)));
        retirements = new FencedTextureRetirements(
                resource -> MemberBindings.call(release, this.manager, resource), fence, schedule);
    }

    /** Copies the pixels into a native image and registers it under a fresh id, which it returns. */
    @Override
    public Object upload(BufferedImage pixels) {
        String path = prefix + sequence++;
        Object location = MemberBindings.call(id, "neutron", path);
        int width = pixels.getWidth(), height = pixels.getHeight();
        Object nativeImage = MemberBindings.call(image, width, height, false);
        Object dynamic = null;
        try {
            int[] row = new int[width];
            for (int y = 0; y < height; y++) {
                pixels.getRGB(0, y, width, 1, row, 0, width);
                for (int x = 0; x < width; x++) pixel.invokeExact(nativeImage, x, y, row[x]);
            }
            Supplier<String> name = () -> path;
            dynamic = MemberBindings.call(texture, name, nativeImage);
            MemberBindings.call(setSampler, dynamic, sampler);
            MemberBindings.call(register, manager, location, dynamic);
            return location;
        } catch (Throwable failure) {
            // Closes whichever object holds the pixels: the image until the texture owns it.
            try {
                if (dynamic == null) MemberBindings.call(closeImage, nativeImage);
                else MemberBindings.call(closeTexture, dynamic);
            } catch (RuntimeException | Error cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw MemberBindings.invocationFailure(failure);
        }
    }

    /** The fenced releases, which the renderer advances after each submission and closes. */
    public FencedTextureRetirements retirements() {
        return retirements;
    }

    /** Releases the texture once the frame that may still draw it has passed its fence. */
    @Override
    public void retire(Object id) {
        retirements.retire(id);
    }
}

/*
 * Resolves every GUI member into a method handle for one release and makes calls through those
 * handles. The "26.4" release creates textures through a static resource factory and a provider
 * constructor. For it the dynamic-texture members are skipped and those two extra handles are
 * bound instead; on other releases both handles stay null.
 */
package neutron.adapter.mc262.render;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodType;
import java.util.EnumMap;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.draw.ExtractorDraw;

final class GuiBindings {
    private final EnumMap<GuiMember, MethodHandle> methods = new EnumMap<>(GuiMember.class);
    final MethodHandle pixel;
    final MethodHandle fromImage, externalProvider;
    private static final String TEXTURES = "net/minecraft/client/renderer/texture/";

    final ExtractorDraw.Bindings extractor;

    GuiBindings(MemberBindings members, String release) throws ReflectiveOperationException {
        boolean external = release.equals("26.4");
        for (GuiMember member : GuiMember.values()) {
            // These two stay out of the map on the external path; GameTextures only calls them
            // when fromImage is null.
            if (external && (member == GuiMember.TEXTURE || member == GuiMember.SAMPLER))
                continue;
            methods.put(member, members.bind(member.symbol(release), member.kind));
        }
        fromImage = external
                ? members.bind(
                TEXTURES + "TextureResources#from2dImage(Ljava/util/function/Supplier;Lcom/mojang/blaze3d/platform/NativeImage;Lcom/mojang/renderpearl/api/textures/GpuSampler;)Lnet/minecraft/client/renderer/texture/TextureResources;",
                MemberBindings.Kind.STATIC)
                : null;
        externalProvider = external
                ? members.bind(
                TEXTURES + "ExternalTextureProvider#<init>(Lnet/minecraft/client/renderer/texture/TextureResources;)V",
                MemberBindings.Kind.CONSTRUCTOR)
                : null;
        // Adapts the setter to an Object receiver so callers can use invokeExact with a plain
        // Object image and three ints.
        pixel = methods.get(GuiMember.PIXEL).asType(MethodType.methodType(
                void.class, Object.class, int.class, int.class, int.class));
        // The pipeline value is read once here through its no-argument static field getter.
        extractor = new ExtractorDraw.Bindings(methods.get(GuiMember.POSE),
                methods.get(GuiMember.FILL), methods.get(GuiMember.BLIT),
                methods.get(GuiMember.CLIP), methods.get(GuiMember.UNCLIP),
                call(GuiMember.PIPELINE));
    }

    Object call(GuiMember member, Object... args) {
        return invoke(methods.get(member), args);
    }

    /**
     * Unchecked throwables propagate as they are; checked ones become IllegalStateException with
     * the cause attached.
     */
    static Object invoke(MethodHandle method, Object... args) {
        try {
            return method.invokeWithArguments(args);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException("GUI operation failed", e);
        }
    }
}

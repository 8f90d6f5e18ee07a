/*
 * Names each game member the GUI code binds, as an owner#name descriptor string plus the binding
 * kind, and rewrites those strings for a given release. All lookups pass through symbol, which
 * leaves "26.2" names untouched and swaps moved owners or renamed methods for the others.
 */
package neutron.adapter.mc262.render;

import neutron.adapter.common.binding.MemberBindings;

enum GuiMember {
    POSE("net/minecraft/client/gui/GuiGraphicsExtractor#pose()Lorg/joml/Matrix3x2fStack;", MemberBindings.Kind.VIRTUAL),
    CLIP("net/minecraft/client/gui/GuiGraphicsExtractor#enableScissor(IIII)V", MemberBindings.Kind.VIRTUAL),
    UNCLIP("net/minecraft/client/gui/GuiGraphicsExtractor#disableScissor()V", MemberBindings.Kind.VIRTUAL),
    FILL("net/minecraft/client/gui/GuiGraphicsExtractor#fill(IIIII)V", MemberBindings.Kind.VIRTUAL),
    BLIT("net/minecraft/client/gui/GuiGraphicsExtractor#blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIIIIII)V", MemberBindings.Kind.VIRTUAL),
    /**
     * Field reads: GET_STATIC bindings are called with no arguments and return the field value.
     */
    PIPELINE("net/minecraft/client/renderer/RenderPipelines#GUI_TEXTURED", MemberBindings.Kind.GET_STATIC),
    MANAGER("net/minecraft/client/Minecraft#getTextureManager()Lnet/minecraft/client/renderer/texture/TextureManager;", MemberBindings.Kind.VIRTUAL),
    IMAGE("com/mojang/blaze3d/platform/NativeImage#<init>(IIZ)V", MemberBindings.Kind.CONSTRUCTOR),
    PIXEL("com/mojang/blaze3d/platform/NativeImage#setPixel(III)V", MemberBindings.Kind.VIRTUAL),
    CLOSE_IMAGE("com/mojang/blaze3d/platform/NativeImage#close()V", MemberBindings.Kind.VIRTUAL),
    TEXTURE("net/minecraft/client/renderer/texture/DynamicTexture#<init>(Ljava/util/function/Supplier;Lcom/mojang/blaze3d/platform/NativeImage;)V", MemberBindings.Kind.CONSTRUCTOR),
    CLOSE_TEXTURE("net/minecraft/client/renderer/texture/DynamicTexture#close()V", MemberBindings.Kind.VIRTUAL),
    SAMPLERS("com/mojang/blaze3d/systems/RenderSystem#getSamplerCache()Lcom/mojang/blaze3d/systems/SamplerCache;", MemberBindings.Kind.STATIC),
    LINEAR("com/mojang/blaze3d/textures/FilterMode#LINEAR", MemberBindings.Kind.GET_STATIC),
    CLAMP("com/mojang/blaze3d/systems/SamplerCache#getClampToEdge(Lcom/mojang/blaze3d/textures/FilterMode;)Lcom/mojang/blaze3d/textures/GpuSampler;", MemberBindings.Kind.VIRTUAL),
    /**
     * A SET binding writes this field and is called with the texture and the new sampler.
     */
    SAMPLER("net/minecraft/client/renderer/texture/AbstractTexture#sampler", MemberBindings.Kind.SET),
    ID("net/minecraft/resources/Identifier#fromNamespaceAndPath(Ljava/lang/String;Ljava/lang/String;)Lnet/minecraft/resources/Identifier;", MemberBindings.Kind.STATIC),
    REGISTER("net/minecraft/client/renderer/texture/TextureManager#register(Lnet/minecraft/resources/Identifier;Lnet/minecraft/client/renderer/texture/AbstractTexture;)V", MemberBindings.Kind.VIRTUAL),
    RELEASE("net/minecraft/client/renderer/texture/TextureManager#release(Lnet/minecraft/resources/Identifier;)V", MemberBindings.Kind.VIRTUAL),
    FENCE("com/mojang/blaze3d/systems/RenderSystem#queueFencedTask(Ljava/lang/Runnable;)V", MemberBindings.Kind.STATIC),
    SCHEDULE("net/minecraft/util/thread/BlockableEventLoop#schedule(Ljava/lang/Runnable;)V", MemberBindings.Kind.VIRTUAL);

    /**
     * Descriptor as used by the "26.2" release; the other releases derive theirs from it.
     */
    private final String id;
    final MemberBindings.Kind kind;

    String symbol(String release) {
        // Release-specific overrides come first; members not matched here fall through to the
        // switch below, so LINEAR and CLAMP on "26.4" still get the renderpearl package.
        if ("26.4".equals(release)) {
            if (this == BLIT) return id.replace(
                    "com/mojang/blaze3d/pipeline/RenderPipeline",
                    "net/minecraft/client/gui/GuiPipeline");
            // Provider-path textures are TextureResources, so closing targets that type instead of
            // DynamicTexture.
            if (this == CLOSE_TEXTURE)
                return "net/minecraft/client/renderer/texture/TextureResources#close()V";
            // For example, the register descriptor taking Identifier and AbstractTexture becomes
            // registerProvider taking Identifier and TextureProvider, still owned by
            // TextureManager.
            if (this == REGISTER) return id.replace("#register(", "#registerProvider(")
                    .replace("AbstractTexture;", "TextureProvider;");
            // Replaces the whole id rather than editing it, since both owner and field name
            // differ.
            if (this == PIPELINE) return "net/minecraft/client/gui/GuiPipeline#TEXTURED";
        }
        if ("26.2".equals(release)) return id;
        // Any release other than the two named ones moves BLIT's pipeline type and the filter-mode
        // members from blaze3d into renderpearl/api packages; all other ids are kept.
        return switch (this) {
            case BLIT -> id.replace("blaze3d/pipeline/", "renderpearl/api/pipeline/");
            case LINEAR, CLAMP ->
                    id.replace("blaze3d/textures/", "renderpearl/api/textures/");
            default -> id;
        };
    }

    GuiMember(String id, MemberBindings.Kind kind) {
        this.id = id;
        this.kind = kind;
    }
}

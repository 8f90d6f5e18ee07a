/*
 * Names each 1.20.1 game member the GUI code binds, as an owner#name descriptor string plus the
 * binding kind: the window and its sizes, the graphics object and its pose stack, the render
 * system state a submission saves, changes and puts back, and the texture manager and the dynamic
 * textures uploaded into it. GuiBindings binds every one of them when it is built, so an
 * unresolved member fails the renderer there.
 */
package neutron.adapter.mc1201.render;

import neutron.adapter.common.binding.MemberBindings;

enum GuiMember {
    WINDOW("net/minecraft/client/Minecraft#getWindow()Lcom/mojang/blaze3d/platform/Window;", MemberBindings.Kind.VIRTUAL),
    /** The window's native handle. */
    WINDOW_ID("com/mojang/blaze3d/platform/Window#getWindow()J", MemberBindings.Kind.VIRTUAL),
    WIDTH("com/mojang/blaze3d/platform/Window#getWidth()I", MemberBindings.Kind.VIRTUAL),
    HEIGHT("com/mojang/blaze3d/platform/Window#getHeight()I", MemberBindings.Kind.VIRTUAL),
    GUI_WIDTH("com/mojang/blaze3d/platform/Window#getGuiScaledWidth()I", MemberBindings.Kind.VIRTUAL),
    GUI_HEIGHT("com/mojang/blaze3d/platform/Window#getGuiScaledHeight()I", MemberBindings.Kind.VIRTUAL),
    SCALE("com/mojang/blaze3d/platform/Window#getGuiScale()D", MemberBindings.Kind.VIRTUAL),
    POSE("net/minecraft/client/gui/GuiGraphics#pose()Lcom/mojang/blaze3d/vertex/PoseStack;", MemberBindings.Kind.VIRTUAL),
    LAST_POSE("com/mojang/blaze3d/vertex/PoseStack#last()Lcom/mojang/blaze3d/vertex/PoseStack$Pose;", MemberBindings.Kind.VIRTUAL),
    POSE_MATRIX("com/mojang/blaze3d/vertex/PoseStack$Pose#pose()Lorg/joml/Matrix4f;", MemberBindings.Kind.VIRTUAL),
    PUSH("com/mojang/blaze3d/vertex/PoseStack#pushPose()V", MemberBindings.Kind.VIRTUAL),
    POP("com/mojang/blaze3d/vertex/PoseStack#popPose()V", MemberBindings.Kind.VIRTUAL),
    MUL("com/mojang/blaze3d/vertex/PoseStack#mulPoseMatrix(Lorg/joml/Matrix4f;)V", MemberBindings.Kind.VIRTUAL),
    FILL("net/minecraft/client/gui/GuiGraphics#fill(IIIII)V", MemberBindings.Kind.VIRTUAL),
    /** Draws a textured quad with UVs and an RGBA colour of floats. */
    BLIT("net/minecraft/client/gui/GuiGraphics#innerBlit(Lnet/minecraft/resources/ResourceLocation;IIIIIFFFFFFFF)V", MemberBindings.Kind.VIRTUAL),
    FLUSH("net/minecraft/client/gui/GuiGraphics#flush()V", MemberBindings.Kind.VIRTUAL),
    /** Draws what the graphics batched while it draws managed. */
    FLUSH_MANAGED("net/minecraft/client/gui/GuiGraphics#flushIfManaged()V", MemberBindings.Kind.VIRTUAL),
    SCISSOR("com/mojang/blaze3d/systems/RenderSystem#enableScissor(IIII)V", MemberBindings.Kind.STATIC),
    NO_SCISSOR("com/mojang/blaze3d/systems/RenderSystem#disableScissor()V", MemberBindings.Kind.STATIC),
    GET_SHADER("com/mojang/blaze3d/systems/RenderSystem#getShader()Lnet/minecraft/client/renderer/ShaderInstance;", MemberBindings.Kind.STATIC),
    SHADER("com/mojang/blaze3d/systems/RenderSystem#setShader(Ljava/util/function/Supplier;)V", MemberBindings.Kind.STATIC),
    GET_COLOR("com/mojang/blaze3d/systems/RenderSystem#getShaderColor()[F", MemberBindings.Kind.STATIC),
    COLOR("com/mojang/blaze3d/systems/RenderSystem#setShaderColor(FFFF)V", MemberBindings.Kind.STATIC),
    GET_TEXTURE("com/mojang/blaze3d/systems/RenderSystem#getShaderTexture(I)I", MemberBindings.Kind.STATIC),
    SET_TEXTURE("com/mojang/blaze3d/systems/RenderSystem#setShaderTexture(II)V", MemberBindings.Kind.STATIC),
    ACTIVE_TEXTURE("com/mojang/blaze3d/systems/RenderSystem#activeTexture(I)V", MemberBindings.Kind.STATIC),
    BIND_TEXTURE("com/mojang/blaze3d/systems/RenderSystem#bindTexture(I)V", MemberBindings.Kind.STATIC),
    DEFAULT_BLEND("com/mojang/blaze3d/systems/RenderSystem#defaultBlendFunc()V", MemberBindings.Kind.STATIC),
    BLEND("com/mojang/blaze3d/systems/RenderSystem#blendFuncSeparate(IIII)V", MemberBindings.Kind.STATIC),
    ENABLE_BLEND("com/mojang/blaze3d/systems/RenderSystem#enableBlend()V", MemberBindings.Kind.STATIC),
    DISABLE_BLEND("com/mojang/blaze3d/systems/RenderSystem#disableBlend()V", MemberBindings.Kind.STATIC),
    ENABLE_DEPTH("com/mojang/blaze3d/systems/RenderSystem#enableDepthTest()V", MemberBindings.Kind.STATIC),
    DISABLE_DEPTH("com/mojang/blaze3d/systems/RenderSystem#disableDepthTest()V", MemberBindings.Kind.STATIC),
    ENABLE_CULL("com/mojang/blaze3d/systems/RenderSystem#enableCull()V", MemberBindings.Kind.STATIC),
    DISABLE_CULL("com/mojang/blaze3d/systems/RenderSystem#disableCull()V", MemberBindings.Kind.STATIC),
    PIXEL_STORE("com/mojang/blaze3d/platform/GlStateManager#_pixelStore(II)V", MemberBindings.Kind.STATIC),
    MANAGER("net/minecraft/client/Minecraft#getTextureManager()Lnet/minecraft/client/renderer/texture/TextureManager;", MemberBindings.Kind.VIRTUAL),
    IMAGE("com/mojang/blaze3d/platform/NativeImage#<init>(IIZ)V", MemberBindings.Kind.CONSTRUCTOR),
    /** Takes the colour as ABGR. */
    PIXEL("com/mojang/blaze3d/platform/NativeImage#setPixelRGBA(III)V", MemberBindings.Kind.VIRTUAL),
    CLOSE_IMAGE("com/mojang/blaze3d/platform/NativeImage#close()V", MemberBindings.Kind.VIRTUAL),
    TEXTURE("net/minecraft/client/renderer/texture/DynamicTexture#<init>(Lcom/mojang/blaze3d/platform/NativeImage;)V", MemberBindings.Kind.CONSTRUCTOR),
    FILTER("net/minecraft/client/renderer/texture/AbstractTexture#setFilter(ZZ)V", MemberBindings.Kind.VIRTUAL),
    CLOSE_TEXTURE("net/minecraft/client/renderer/texture/DynamicTexture#close()V", MemberBindings.Kind.VIRTUAL),
    /** Registers under a fresh "dynamic/" id made from the name, and returns that id. */
    REGISTER("net/minecraft/client/renderer/texture/TextureManager#register(Ljava/lang/String;Lnet/minecraft/client/renderer/texture/DynamicTexture;)Lnet/minecraft/resources/ResourceLocation;", MemberBindings.Kind.VIRTUAL),
    RELEASE("net/minecraft/client/renderer/texture/TextureManager#release(Lnet/minecraft/resources/ResourceLocation;)V", MemberBindings.Kind.VIRTUAL);

    /** The symbol as MemberBindings.bind takes it. */
    final String id;
    final MemberBindings.Kind kind;

    GuiMember(String id, MemberBindings.Kind kind) {
        this.id = id;
        this.kind = kind;
    }
}

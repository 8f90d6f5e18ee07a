/*
 * Names each 1.21.4 game member the GUI code binds, as an owner#name descriptor string plus the
 * binding kind: the graphics object and its pose stack, the scissor, the texture manager and the
 * dynamic textures uploaded into it, and the render type a texture is drawn with. GuiBindings
 * binds every one of them when it is built, so an unresolved member fails the renderer there.
 */
package neutron.adapter.mc1214.render;

import neutron.adapter.common.binding.MemberBindings;

/**
 * Each constant pairs a symbol with the binding kind it must be bound as. A method or constructor
 * symbol is written owner#name(descriptor). A field symbol is written owner#name with no
 * descriptor, as every GET_STATIC row here is, and the resolver supplies the field's type
 * descriptor.
 */
enum GuiMember {
    /**
     * POSE, LAST_POSE and POSE_MATRIX chain by their return types: the graphics object gives its
     * PoseStack, last() gives the top PoseStack$Pose, and that pose gives its Matrix4f.
     */
    POSE("net/minecraft/client/gui/GuiGraphics#pose()Lcom/mojang/blaze3d/vertex/PoseStack;", MemberBindings.Kind.VIRTUAL),
    LAST_POSE("com/mojang/blaze3d/vertex/PoseStack#last()Lcom/mojang/blaze3d/vertex/PoseStack$Pose;", MemberBindings.Kind.VIRTUAL),
    POSE_MATRIX("com/mojang/blaze3d/vertex/PoseStack$Pose#pose()Lorg/joml/Matrix4f;", MemberBindings.Kind.VIRTUAL),
    PUSH("com/mojang/blaze3d/vertex/PoseStack#pushPose()V", MemberBindings.Kind.VIRTUAL),
    POP("com/mojang/blaze3d/vertex/PoseStack#popPose()V", MemberBindings.Kind.VIRTUAL),
    IDENTITY("com/mojang/blaze3d/vertex/PoseStack#setIdentity()V", MemberBindings.Kind.VIRTUAL),
    MULTIPLY("com/mojang/blaze3d/vertex/PoseStack#mulPose(Lorg/joml/Matrix4f;)V", MemberBindings.Kind.VIRTUAL),
    FILL("net/minecraft/client/gui/GuiGraphics#fill(IIIII)V", MemberBindings.Kind.VIRTUAL),
    /**
     * blit takes a java.util.function.Function ahead of the ResourceLocation, followed by eleven
     * int and float arguments. By its descriptor, GUI_TEXTURED maps a ResourceLocation to a
     * RenderType, which is the shape such a function has.
     */
    BLIT("net/minecraft/client/gui/GuiGraphics#blit(Ljava/util/function/Function;Lnet/minecraft/resources/ResourceLocation;IIFFIIIIIII)V", MemberBindings.Kind.VIRTUAL),
    FLUSH("net/minecraft/client/gui/GuiGraphics#flush()V", MemberBindings.Kind.VIRTUAL),
    /** The GL scissor in window pixels, bottom-up; the host's own scissor is read through GL. */
    CLIP("com/mojang/blaze3d/systems/RenderSystem#enableScissor(IIII)V", MemberBindings.Kind.STATIC),
    /**
     * Takes no arguments, unlike CLIP's four ints.
     */
    UNCLIP("com/mojang/blaze3d/systems/RenderSystem#disableScissor()V", MemberBindings.Kind.STATIC),
    /** The render type the game draws a GUI texture with, for ids that were not uploaded here. */
    GUI_TEXTURED("net/minecraft/client/renderer/RenderType#guiTextured(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/client/renderer/RenderType;", MemberBindings.Kind.STATIC),
    /**
     * A VIRTUAL kind needs a receiver, here the client instance whose texture manager is wanted.
     */
    MANAGER("net/minecraft/client/Minecraft#getTextureManager()Lnet/minecraft/client/renderer/texture/TextureManager;", MemberBindings.Kind.VIRTUAL),
    /**
     * Builds the id that REGISTER registers an uploaded texture under, that RELEASE drops, and
     * that TEXTURE_STATE samples.
     */
    ID("net/minecraft/resources/ResourceLocation#fromNamespaceAndPath(Ljava/lang/String;Ljava/lang/String;)Lnet/minecraft/resources/ResourceLocation;", MemberBindings.Kind.STATIC),
    /**
     * For a CONSTRUCTOR the name is <init>; MojmapNames checks it with getDeclaredConstructor over
     * the descriptor's parameter types, and the descriptor returns V.
     */
    IMAGE("com/mojang/blaze3d/platform/NativeImage#<init>(IIZ)V", MemberBindings.Kind.CONSTRUCTOR),
    /** Takes the colour as ARGB. */
    PIXEL("com/mojang/blaze3d/platform/NativeImage#setPixel(III)V", MemberBindings.Kind.VIRTUAL),
    CLOSE_IMAGE("com/mojang/blaze3d/platform/NativeImage#close()V", MemberBindings.Kind.VIRTUAL),
    TEXTURE("net/minecraft/client/renderer/texture/DynamicTexture#<init>(Lcom/mojang/blaze3d/platform/NativeImage;)V", MemberBindings.Kind.CONSTRUCTOR),
    /**
     * FILTER, CLAMP and CLOSE_TEXTURE are owned by AbstractTexture, the type REGISTER takes, and
     * MojmapNames also searches the owner's supertypes for a method.
     */
    FILTER("net/minecraft/client/renderer/texture/AbstractTexture#setFilter(ZZ)V", MemberBindings.Kind.VIRTUAL),
    CLAMP("net/minecraft/client/renderer/texture/AbstractTexture#setClamp(Z)V", MemberBindings.Kind.VIRTUAL),
    CLOSE_TEXTURE("net/minecraft/client/renderer/texture/AbstractTexture#close()V", MemberBindings.Kind.VIRTUAL),
    REGISTER("net/minecraft/client/renderer/texture/TextureManager#register(Lnet/minecraft/resources/ResourceLocation;Lnet/minecraft/client/renderer/texture/AbstractTexture;)V", MemberBindings.Kind.VIRTUAL),
    RELEASE("net/minecraft/client/renderer/texture/TextureManager#release(Lnet/minecraft/resources/ResourceLocation;)V", MemberBindings.Kind.VIRTUAL),
    // The render type of an uploaded texture: a composite state built from these shards.
    BUILDER("net/minecraft/client/renderer/RenderType$CompositeState#builder()Lnet/minecraft/client/renderer/RenderType$CompositeState$CompositeStateBuilder;", MemberBindings.Kind.STATIC),
    /**
     * Its TriState argument is the value LINEAR reads.
     */
    TEXTURE_STATE("net/minecraft/client/renderer/RenderStateShard$TextureStateShard#<init>(Lnet/minecraft/resources/ResourceLocation;Lnet/minecraft/util/TriState;Z)V", MemberBindings.Kind.CONSTRUCTOR),
    /** The blur setting of the texture shard: sampled linearly. */
    LINEAR("net/minecraft/util/TriState#TRUE", MemberBindings.Kind.GET_STATIC),
    /**
     * MojmapNames matches the parameter types exactly, so this setter's descriptor must name
     * EmptyTextureStateShard, the type the setter declares, not TextureStateShard.
     */
    SET_TEXTURE("net/minecraft/client/renderer/RenderType$CompositeState$CompositeStateBuilder#setTextureState(Lnet/minecraft/client/renderer/RenderStateShard$EmptyTextureStateShard;)Lnet/minecraft/client/renderer/RenderType$CompositeState$CompositeStateBuilder;", MemberBindings.Kind.VIRTUAL),
    SHADER("net/minecraft/client/renderer/RenderStateShard#POSITION_TEXTURE_COLOR_SHADER", MemberBindings.Kind.GET_STATIC),
    /**
     * Each SET_* returns the builder, so the setters chain on the builder that BUILDER returns,
     * and each GET_STATIC row above its setter reads the shard that setter takes.
     */
    SET_SHADER("net/minecraft/client/renderer/RenderType$CompositeState$CompositeStateBuilder#setShaderState(Lnet/minecraft/client/renderer/RenderStateShard$ShaderStateShard;)Lnet/minecraft/client/renderer/RenderType$CompositeState$CompositeStateBuilder;", MemberBindings.Kind.VIRTUAL),
    BLEND("net/minecraft/client/renderer/RenderStateShard#TRANSLUCENT_TRANSPARENCY", MemberBindings.Kind.GET_STATIC),
    SET_BLEND("net/minecraft/client/renderer/RenderType$CompositeState$CompositeStateBuilder#setTransparencyState(Lnet/minecraft/client/renderer/RenderStateShard$TransparencyStateShard;)Lnet/minecraft/client/renderer/RenderType$CompositeState$CompositeStateBuilder;", MemberBindings.Kind.VIRTUAL),
    NO_CULL("net/minecraft/client/renderer/RenderStateShard#NO_CULL", MemberBindings.Kind.GET_STATIC),
    SET_CULL("net/minecraft/client/renderer/RenderType$CompositeState$CompositeStateBuilder#setCullState(Lnet/minecraft/client/renderer/RenderStateShard$CullStateShard;)Lnet/minecraft/client/renderer/RenderType$CompositeState$CompositeStateBuilder;", MemberBindings.Kind.VIRTUAL),
    NO_DEPTH("net/minecraft/client/renderer/RenderStateShard#NO_DEPTH_TEST", MemberBindings.Kind.GET_STATIC),
    SET_DEPTH("net/minecraft/client/renderer/RenderType$CompositeState$CompositeStateBuilder#setDepthTestState(Lnet/minecraft/client/renderer/RenderStateShard$DepthTestStateShard;)Lnet/minecraft/client/renderer/RenderType$CompositeState$CompositeStateBuilder;", MemberBindings.Kind.VIRTUAL),
    /**
     * Ends the chain with a boolean argument; the CompositeState it gives is the last argument of
     * CREATE_TYPE.
     */
    COMPOSITE("net/minecraft/client/renderer/RenderType$CompositeState$CompositeStateBuilder#createCompositeState(Z)Lnet/minecraft/client/renderer/RenderType$CompositeState;", MemberBindings.Kind.VIRTUAL),
    /**
     * FORMAT and QUADS are the VertexFormat and VertexFormat$Mode arguments of CREATE_TYPE.
     */
    FORMAT("com/mojang/blaze3d/vertex/DefaultVertexFormat#POSITION_TEX_COLOR", MemberBindings.Kind.GET_STATIC),
    QUADS("com/mojang/blaze3d/vertex/VertexFormat$Mode#QUADS", MemberBindings.Kind.GET_STATIC),
    /**
     * Takes a String, the format, the mode, an int and the composite state. The return type in the
     * descriptor must be CompositeRenderType, because MojmapNames compares return types exactly.
     */
    CREATE_TYPE("net/minecraft/client/renderer/RenderType#create(Ljava/lang/String;Lcom/mojang/blaze3d/vertex/VertexFormat;Lcom/mojang/blaze3d/vertex/VertexFormat$Mode;ILnet/minecraft/client/renderer/RenderType$CompositeState;)Lnet/minecraft/client/renderer/RenderType$CompositeRenderType;", MemberBindings.Kind.STATIC);

    /** The symbol as MemberBindings.bind takes it. */
    final String symbol;
    /**
     * Must match the member: MemberBindingsTest shows that a static method bound as VIRTUAL gives
     * UnresolvedSymbolException.
     */
    final MemberBindings.Kind kind;

    GuiMember(String symbol, MemberBindings.Kind kind) {
        this.symbol = symbol;
        this.kind = kind;
    }
}

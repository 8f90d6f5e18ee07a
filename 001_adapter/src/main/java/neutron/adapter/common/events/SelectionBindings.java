/*
 * Resolves, for one game release, the method handles that the block-selection outline code uses to
 * read the hit block, the camera eye, the shape geometry and the pose stack, and to draw or submit
 * outline geometry. The constructor takes a MemberBindings and a release string, and it leaves
 * null every handle that the release does not use. Callers must therefore branch on the same
 * release groups before they invoke a handle. The static helpers method and drawMethod build the
 * descriptors of the level renderer methods that are hooked and drawn through. drawMethod works
 * from the string that method returns, not from the release.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.Set;

import neutron.adapter.common.binding.MemberBindings;

final class SelectionBindings {
    /**
     * Constants that start with L and end with a semicolon are JVM field descriptors, so they can
     * be concatenated directly into method descriptors. The bare ones (RENDER, VERTEX, CAMERA,
     * SHAPES, VEC, AXIS) are internal names or prefixes that are wrapped by hand where a
     * descriptor is needed.
     */
    private static final String RENDER = "net/minecraft/client/renderer/";
    private static final String LEVEL = RENDER + "LevelRenderer#";
    private static final String VERTEX = "com/mojang/blaze3d/vertex/";
    private static final String STACK = "L" + VERTEX + "PoseStack;";
    private static final String POSE = "L" + VERTEX + "PoseStack$Pose;";
    private static final String CONSUMER = "L" + VERTEX + "VertexConsumer;";
    private static final String SOURCE = "Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;";
    private static final String POS = "Lnet/minecraft/core/BlockPos;";
    private static final String CAMERA = "net/minecraft/client/Camera";
    private static final String ENTITY = "Lnet/minecraft/world/entity/Entity;";
    private static final String SHAPES = "net/minecraft/world/phys/shapes/";
    private static final String SHAPE = "L" + SHAPES + "VoxelShape;";
    private static final String VEC = "net/minecraft/world/phys/Vec3";
    private static final String AXIS = "net/minecraft/core/Direction$Axis";
    final MethodHandle world;
    final MethodHandle context;
    final MethodHandle select;
    final MethodHandle renderBuffers;
    final MethodHandle buffers;
    final MethodHandle entity;
    final MethodHandle camera;
    final MethodHandle eye;
    final MethodHandle blockX, blockY, blockZ;
    final MethodHandle eyeX, eyeY, eyeZ;
    final MethodHandle axisX, axisY, axisZ;
    final MethodHandle down, up, north, south, west, east;
    final MethodHandle grid;
    final MethodHandle faces;
    final MethodHandle coord;
    final MethodHandle empty;
    final MethodHandle debug;
    final MethodHandle shape;
    final MethodHandle pos;
    final MethodHandle translucent;
    final MethodHandle submit;
    final MethodHandle custom;
    final MethodHandle push, pop;
    final MethodHandle translate;
    final MethodHandle scale;
    final MethodHandle min, max;
    final MethodHandle last;
    final MethodHandle matrix;
    final MethodHandle quads;
    final MethodHandle lines;
    final MethodHandle vertex;
    final MethodHandle color;
    final MethodHandle end;
    final BufferedSelectionTypes bufferedTypes;
    final MethodHandle edges;
    final MethodHandle outline;
    final MethodHandle buffer;
    final MethodHandle flush;
    final MethodHandle gameRenderer;
    final MethodHandle improvedTransparency;
    final MethodHandle noDepthWrite;
    static final String IMPROVED_TRANSPARENCY =
            "net/minecraft/client/renderer/GameRenderer#useImprovedTransparency()Z";

    /**
     * Releases fall into three groups. "1.20.1" (release120) and "1.21.4" (release1214) together form
     * the buffered group. Every other release reads render-state objects instead. For example,
     * "26.3" is not buffered but is a collector release and a hudLines release, so submit, custom
     * and noDepthWrite are bound while outline, buffer, flush and last stay null.
     */
    SelectionBindings(MemberBindings b, String release) {
        var release120 = release.equals("1.20.1");
        var release1214 = release.equals("1.21.4");
        var buffered = release120 || release1214;
        var collector = collector(release);
        var state = state(release);
        var blockState = state + "BlockOutlineRenderState#";
        // Buffered releases take RenderType from the renderer package and call its factories on
        // RenderType itself. Later releases use rendertype/RenderType, with factories on
        // RenderTypes. For "26.3", typeMethod is RENDER + "rendertype/RenderTypes#", and for
        // "1.21.4" it is RENDER + "RenderType#".
        var renderType = RENDER
                + (buffered ? "RenderType" : "rendertype/RenderType");
        var typeMethod = renderType + (buffered ? "#" : "s#");
        var renderTypeType = "L" + renderType + ";";
        var voxelShape = SHAPES + "VoxelShape#";
        var consumer = VERTEX + "VertexConsumer#";
        var context = "Lnet/minecraft/world/phys/shapes/CollisionContext;";
        var orderedCollector = "net/minecraft/client/renderer/OrderedSubmitNodeCollector#";

        // Only buffered releases bind the level, CollisionContext.of and getShape, which lets the
        // outline shape be computed from the level, the position and a collision context built
        // from an entity.
        world = buffered ? b.bind(LEVEL + "level", MemberBindings.Kind.GET) : null;
        this.context = buffered ? b.bind(SHAPES + "CollisionContext#of(Lnet/minecraft/world/entity/Entity;)" + context, MemberBindings.Kind.STATIC) : null;
        select = buffered ? b.bind("net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase#getShape("
                + "Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;" + context + ")" + SHAPE,
                MemberBindings.Kind.VIRTUAL) : null;
        // Only "1.20.1" reaches the buffer source through the level renderer's renderBuffers. The
        // hooked "1.21.4" method receives a BufferSource as a parameter instead, as its descriptor
        // in method shows.
        renderBuffers = release120 ? b.bind(LEVEL + "renderBuffers", MemberBindings.Kind.GET) : null;
        buffers = release120 ? b.bind(RENDER + "RenderBuffers#bufferSource()" + SOURCE,
                MemberBindings.Kind.VIRTUAL) : null;
        entity = release1214 ? b.bind(CAMERA + "#getEntity()" + ENTITY, MemberBindings.Kind.VIRTUAL) : null;
        camera = buffered ? null : b.bind(state + "LevelRenderState#cameraRenderState", MemberBindings.Kind.GET);
        // "1.20.1" has no eye handle, because its hooked method receives the camera coordinates as
        // three doubles. "1.21.4" asks the Camera for its position. Later releases read the pos
        // field of the camera render state, which is reached through the camera handle.
        eye = release120 ? null : release1214 ? b.bind(CAMERA + "#getPosition()L" + VEC + ";", MemberBindings.Kind.VIRTUAL)
                : b.bind(state + "CameraRenderState#pos", MemberBindings.Kind.GET);
        eyeX = release120 ? null : b.bind(VEC + "#x", MemberBindings.Kind.GET);
        eyeY = release120 ? null : b.bind(VEC + "#y", MemberBindings.Kind.GET);
        eyeZ = release120 ? null : b.bind(VEC + "#z", MemberBindings.Kind.GET);
        blockX = b.bind("net/minecraft/core/Vec3i#getX()I", MemberBindings.Kind.VIRTUAL);
        blockY = b.bind("net/minecraft/core/Vec3i#getY()I", MemberBindings.Kind.VIRTUAL);
        blockZ = b.bind("net/minecraft/core/Vec3i#getZ()I", MemberBindings.Kind.VIRTUAL);
        // Axis and Direction enum constants are read as static fields. The axis handles are the
        // arguments that coord, min and max expect.
        axisX = b.bind(AXIS + "#X", MemberBindings.Kind.GET_STATIC);
        axisY = b.bind(AXIS + "#Y", MemberBindings.Kind.GET_STATIC);
        axisZ = b.bind(AXIS + "#Z", MemberBindings.Kind.GET_STATIC);
        down = b.bind("net/minecraft/core/Direction#DOWN", MemberBindings.Kind.GET_STATIC);
        up = b.bind("net/minecraft/core/Direction#UP", MemberBindings.Kind.GET_STATIC);
        north = b.bind("net/minecraft/core/Direction#NORTH", MemberBindings.Kind.GET_STATIC);
        south = b.bind("net/minecraft/core/Direction#SOUTH", MemberBindings.Kind.GET_STATIC);
        west = b.bind("net/minecraft/core/Direction#WEST", MemberBindings.Kind.GET_STATIC);
        east = b.bind("net/minecraft/core/Direction#EAST", MemberBindings.Kind.GET_STATIC);
        // grid reads the shape's discrete grid field, and faces walks that grid through an
        // IntFaceConsumer. coord takes an axis and an integer index, so face indices from faces
        // can be converted to double coordinates.
        grid = b.bind(voxelShape + "shape", MemberBindings.Kind.GET);
        faces = b.bind(SHAPES + "DiscreteVoxelShape#forAllFaces(Lnet/minecraft/world/phys/shapes/"
                + "DiscreteVoxelShape$IntFaceConsumer;)V", MemberBindings.Kind.VIRTUAL);
        coord = b.bind(voxelShape + "get(L" + AXIS + ";I)D", MemberBindings.Kind.VIRTUAL);
        empty = b.bind(voxelShape + "isEmpty()Z", MemberBindings.Kind.VIRTUAL);
        // These are bound only for render-state releases, where the block outline state supplies
        // the shape and position directly.
        debug = buffered ? null : b.bind("net/minecraft/SharedConstants#DEBUG_SHAPES", MemberBindings.Kind.GET_STATIC);
        shape = buffered ? null : b.bind(blockState + "shape()" + SHAPE, MemberBindings.Kind.VIRTUAL);
        pos = buffered ? null : b.bind(blockState + "pos()" + POS, MemberBindings.Kind.VIRTUAL);
        translucent = collector ? b.bind(blockState + "isTranslucent()Z", MemberBindings.Kind.VIRTUAL) : null;
        // The trailing IFZ in the descriptor is an int, a float and a boolean that follow the
        // render type.
        submit = collector ? b.bind(orderedCollector + "submitShapeOutline(" + STACK + SHAPE + renderTypeType
                + "IFZ)V", MemberBindings.Kind.VIRTUAL) : null;
        custom = collector ? b.bind(orderedCollector + "submitCustomGeometry(" + STACK + renderTypeType
                + "Lnet/minecraft/client/renderer/SubmitNodeCollector$CustomGeometryRenderer;)V",
                MemberBindings.Kind.VIRTUAL) : null;
        // Pose stack push, pop, translate and scale, and the shape min and max, are bound for
        // every release.
        push = b.bind(VERTEX + "PoseStack#pushPose()V", MemberBindings.Kind.VIRTUAL);
        pop = b.bind(VERTEX + "PoseStack#popPose()V", MemberBindings.Kind.VIRTUAL);
        translate = b.bind(VERTEX + "PoseStack#translate(DDD)V", MemberBindings.Kind.VIRTUAL);
        scale = b.bind(VERTEX + "PoseStack#scale(FFF)V", MemberBindings.Kind.VIRTUAL);
        min = b.bind(voxelShape + "min(L" + AXIS + ";)D", MemberBindings.Kind.VIRTUAL);
        max = b.bind(voxelShape + "max(L" + AXIS + ";)D", MemberBindings.Kind.VIRTUAL);
        // In "1.20.1", vertex takes a Matrix4f obtained through last and then matrix, and every
        // vertex must be closed with end. Later releases pass the Pose from last directly, and
        // color becomes setColor.
        last = collector ? null : b.bind(VERTEX + "PoseStack#last()" + POSE, MemberBindings.Kind.VIRTUAL);
        matrix = release120 ? b.bind(VERTEX
                + "PoseStack$Pose#pose()Lorg/joml/Matrix4f;", MemberBindings.Kind.VIRTUAL) : null;
        vertex = b.bind(consumer + (release120 ? "vertex(Lorg/joml/Matrix4f;" : "addVertex(" + POSE) + "FFF)"
                + CONSUMER, MemberBindings.Kind.VIRTUAL);
        color = b.bind(consumer + (release120 ? "color" : "setColor") + "(I)" + CONSUMER, MemberBindings.Kind.VIRTUAL);
        end = release120 ? b.bind(consumer + "endVertex()V", MemberBindings.Kind.VIRTUAL) : null;
        bufferedTypes = buffered ? new BufferedSelectionTypes(b) : null;
        quads = buffered ? null : b.bind(typeMethod + "debugQuads()" + renderTypeType, MemberBindings.Kind.STATIC);
        edges = buffered ? b.bind(voxelShape
                + "forAllEdges(Lnet/minecraft/world/phys/shapes/Shapes$DoubleLineConsumer;)V",
                MemberBindings.Kind.VIRTUAL) : null;
        // hudLines covers only "26.3" and "26.4". Both are also collector releases, so these
        // handles coexist with submit and custom, and lines switches to linesTranslucent for them.
        var hudLines = release.equals("26.3") || release.equals("26.4");
        gameRenderer = hudLines ? b.bind(LEVEL + "gameRenderer", MemberBindings.Kind.GET) : null;
        improvedTransparency = hudLines ? b.bind(IMPROVED_TRANSPARENCY, MemberBindings.Kind.VIRTUAL) : null;
        noDepthWrite = hudLines ? b.bind(typeMethod + "linesTranslucentNoDepthWrite()"
                + renderTypeType, MemberBindings.Kind.STATIC) : null;
        lines = buffered ? null : b.bind(typeMethod + (hudLines ? "linesTranslucent()" : "lines()")
                + renderTypeType, MemberBindings.Kind.STATIC);
        // outline is bound only for releases that are neither buffered nor collector.
        outline = buffered || collector ? null : b.bind(RENDER + "ShapeRenderer#renderShape(" + STACK
                + CONSUMER + SHAPE + "DDDIF)V", MemberBindings.Kind.STATIC);
        // Every non-collector release, buffered ones included, gets getBuffer and endBatch on the
        // buffer source.
        buffer = collector ? null : b.bind(RENDER + "MultiBufferSource#getBuffer(" + renderTypeType
                + ')' + CONSUMER, MemberBindings.Kind.VIRTUAL);
        flush = collector ? null : b.bind(RENDER + "MultiBufferSource$BufferSource#endBatch("
                + renderTypeType + ")V", MemberBindings.Kind.VIRTUAL);
    }

    /**
     * Only "1.21.11" keeps the render-state classes directly under state/, and every other release
     * uses state/level/.
     */
    private static String state(String release) {
        return RENDER + (release.equals("1.21.11") ? "state/" : "state/level/");
    }

    /**
     * Exact string membership, so any release outside these three returns false.
     */
    private static boolean collector(String release) {
        return Set.of("26.2", "26.3", "26.4").contains(release);
    }

    /**
     * Returns the descriptor of the level renderer method to hook. For example, "26.2" gives
     * submitBlockOutline(PoseStack, SubmitNodeCollector, state/level/LevelRenderState), and
     * "1.21.11" gives renderBlockOutline(BufferSource, PoseStack, boolean,
     * state/LevelRenderState).
     */
    static String method(String release) {
        if (release.equals("1.20.1")) {
            return LEVEL + "renderHitOutline(" + STACK + CONSUMER + ENTITY + "DDD" + POS + "Lnet/minecraft/world/level/block/state/BlockState;)V";
        }
        if (release.equals("1.21.4")) {
            return LEVEL + "renderBlockOutline(L" + CAMERA + ";" + SOURCE + STACK + "Z)V";
        }
        var target = "L" + state(release) + "LevelRenderState;)V";
        return collector(release)
                ? LEVEL + "submitBlockOutline(" + STACK + "Lnet/minecraft/client/renderer/SubmitNodeCollector;" + target
                : LEVEL + "renderBlockOutline(" + SOURCE + STACK + "Z" + target;
    }

    /**
     * Picks the draw target by matching substrings of a string produced by method, and the order
     * of the checks matters. "#renderHitOutline" identifies "1.20.1", and a first parameter of
     * type Camera identifies "1.21.4". Otherwise the package comes from "/state/level/". For
     * "1.21.11" the string contains "/state/LevelRenderState", which does not match, so the state/
     * package is chosen.
     */
    static String drawMethod(String method) {
        if (method.contains("#renderHitOutline")) return LEVEL + "renderShape(" + STACK + CONSUMER + SHAPE
                + "DDDFFFF)V";
        if (method.contains("(L" + CAMERA + ';')) return LEVEL + "renderHitOutline(" + STACK + CONSUMER + ENTITY
                + "DDD" + POS + "Lnet/minecraft/world/level/block/state/BlockState;I)V";
        var target = "L" + RENDER + (method.contains("/state/level/") ? "state/level/" : "state/") + "BlockOutlineRenderState;";
        return method.contains("#submitBlockOutline")
                ? LEVEL + "submitHitOutline(" + STACK + "Lnet/minecraft/client/renderer/SubmitNodeCollector;"
                + "Lnet/minecraft/client/renderer/rendertype/RenderType;" + target + "IFZ)V"
                : LEVEL + "renderHitOutline(" + STACK + CONSUMER + "DDD" + target + "IF)V";
    }
}

/*
 * Installs reflective hooks into the game's item rendering and applies policies set from outside:
 * a held-item transform for first-person items and maps, a pitch policy for dropped items, and a
 * sprite width that draws dropped items as flat quads facing the camera. bind resolves every
 * member through MemberBindings for one release string, then registers HookSpec handlers that call
 * back into this instance. On releases with a separate render-state extraction, the extract hook
 * stores a Sample per state object, and the drop hook later reads it to reshape the pose stack.
 * Setters can swap policies at any time, and supports reports which ports work given the active
 * hooks.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.features.twoditems.ItemSprite;
import neutron.spi.HookInstaller;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.ItemRenderAccess;

/** Reflectively bound renderer hooks for held-item transforms, dropped-item pitch and flat dropped-item sprites. */
public final class NativeItemRenderer implements ItemRenderAccess.Held, ItemRenderAccess.Physics, ItemRenderAccess.Sprite {
    private static final String OFFSET = "held-item-offset";
    private static final String MODEL = "held-item-model";
    private static final String MAP = "held-item-map";
    static final String RENDERER_PACKAGE = "net/minecraft/client/renderer/";
    static final String POSE_STACK = "com/mojang/blaze3d/vertex/PoseStack";
    static final String POSE_STACK_DESC = "L" + POSE_STACK + ";";
    static final String AXIS = "com/mojang/math/Axis";
    static final String ITEM_STACK_DESC = "Lnet/minecraft/world/item/ItemStack;";
    private static final String STATE = "Lnet/minecraft/client/renderer/state/level/FirstPersonHandsAndItemsRenderState;";
    private static final String DROP = "dropped-item-pose";
    private static final String EXTRACT = "dropped-item-extract";
    static final String ENTITY = "net/minecraft/world/entity/item/ItemEntity";
    private static final String DROP_STATE = "Lnet/minecraft/client/renderer/entity/state/ItemEntityRenderState;";
    /**
     * Snapshot of an item entity taken at extraction time: the on-ground flag, the age in ticks
     * plus the partial tick, and the entity's bob offset, which serves as a phase.
     */
    private record Sample(boolean grounded, float age, float phase) {}
    private final MethodHandle translate, scale, rotate, quaternion, empty, ground, age, bob;
    private final MethodHandle pop, push, item, bounds, maxZ, depth, count;
    /**
     * Keyed by the render-state object passed to the extract and drop hooks. Weak keys let entries
     * disappear once a state is unreachable, and the synchronized wrapper orders puts from the
     * extract hook against reads and clears.
     */
    private final Map<Object, Sample> samples = Collections.synchronizedMap(new WeakHashMap<>());
    private final BufferedModel bufferedModel;
    private final MethodHandle dispatcher, camera, faceCamera;
    private final Class<?> dropState;
    /**
     * A zero width means sprite mode is off and a null pitch means pitch mode is off. drop reads
     * both into locals once, so a single call sees one consistent pair.
     */
    private volatile float spriteWidth; private volatile ItemRenderAccess.Pitch pitch;
    private final Object axisX, axisY, axisZ;
    private final MethodHandle stackItem, shield, totem, itemKey, itemRegistry, mainHandItem, offHandItem;
    private final Function<Object, String> registryId = this::registryId;
    private volatile ItemRenderAccess.HeldTransform transform;

    /**
     * Release flags choose the member shapes. Buffered releases (1.20.1, 1.21.4) use buffer-source
     * rendering, a camera owned by the dispatcher and Quaternionf signatures, while latest
     * releases (26.3, 26.4) rotate by axis and degrees directly. Any unresolved member throws, and
     * bind turns that into a null renderer.
     */
    private NativeItemRenderer(MemberBindings bindings, String release, boolean buffered, boolean latest) throws ReflectiveOperationException {
        bufferedModel = buffered ? new BufferedModel(bindings, release.equals("1.20.1")) : null;
        dispatcher = buffered ? bindings.bind(RENDERER_PACKAGE + "entity/EntityRenderer#entityRenderDispatcher", MemberBindings.Kind.GET) : null;
        // Buffered releases reach the camera through the renderer's dispatcher, so this handle
        // takes the dispatcher. Other releases read the orientation field straight from a camera
        // render state, whose package path differs on 1.21.11.
        camera = buffered ? bindings.bind("net/minecraft/client/renderer/entity/EntityRenderDispatcher#cameraOrientation()Lorg/joml/Quaternionf;", MemberBindings.Kind.VIRTUAL)
            : bindings.bind("net/minecraft/client/renderer/state/" + (release.equals("1.21.11") ? "" : "level/") + "CameraRenderState#orientation", MemberBindings.Kind.GET);
        faceCamera = bindings.bind(POSE_STACK + (latest ? "#rotate" : "#mulPose") + "(Lorg/joml/" + (buffered ? "Quaternionf" : "Quaternionfc") + ";)V", MemberBindings.Kind.VIRTUAL);
        dropState = release.equals("1.20.1") ? null : bindings.type("net/minecraft/client/renderer/entity/state/ItemEntityRenderState");
        ground = bindings.bind("net/minecraft/world/entity/Entity#onGround()Z", MemberBindings.Kind.VIRTUAL);
        age = bindings.bind("net/minecraft/world/entity/item/ItemEntity#getAge()I", MemberBindings.Kind.VIRTUAL);
        bob = bindings.bind("net/minecraft/world/entity/item/ItemEntity#bobOffs", MemberBindings.Kind.GET);
        pop = bindings.bind(POSE_STACK + "#popPose()V", MemberBindings.Kind.VIRTUAL);
        push = bindings.bind(POSE_STACK + "#pushPose()V", MemberBindings.Kind.VIRTUAL);
        item = dropState == null ? null : bindings.bind("net/minecraft/client/renderer/entity/state/ItemClusterRenderState#item", MemberBindings.Kind.GET);
        bounds = buffered ? null : bindings.bind("net/minecraft/client/renderer/item/ItemStackRenderState#getModelBoundingBox()Lnet/minecraft/world/phys/AABB;", MemberBindings.Kind.VIRTUAL);
        maxZ = buffered ? null : bindings.bind("net/minecraft/world/phys/AABB#maxZ", MemberBindings.Kind.GET);
        depth = buffered ? null : bindings.bind("net/minecraft/world/phys/AABB#getZsize()D", MemberBindings.Kind.VIRTUAL);
        count = dropState == null ? null : bindings.bind("net/minecraft/client/renderer/entity/state/ItemClusterRenderState#count", MemberBindings.Kind.GET);
        translate = bindings.bind(POSE_STACK + "#translate(FFF)V", MemberBindings.Kind.VIRTUAL);
        scale = bindings.bind(POSE_STACK + "#scale(FFF)V", MemberBindings.Kind.VIRTUAL);
        rotate = bindings.bind(latest ? POSE_STACK + "#rotateDegrees(Lcom/mojang/math/Axis;F)V"
            : POSE_STACK + "#mulPose(Lorg/joml/" + (buffered ? "Quaternionf" : "Quaternionfc") + ";)V", MemberBindings.Kind.VIRTUAL);
        // Left null on latest releases, where rotate already takes an axis and degrees;
        // Pose.rotate checks this null to pick the call shape.
        quaternion = latest ? null : bindings.bind(AXIS + "#rotationDegrees(F)Lorg/joml/Quaternionf;", MemberBindings.Kind.VIRTUAL);
        axisX = MemberBindings.call(bindings.bind(AXIS + "#XP", MemberBindings.Kind.GET_STATIC));
        axisY = MemberBindings.call(bindings.bind(AXIS + "#YP", MemberBindings.Kind.GET_STATIC));
        axisZ = MemberBindings.call(bindings.bind(AXIS + "#ZP", MemberBindings.Kind.GET_STATIC));
        stackItem = bindings.bind("net/minecraft/world/item/ItemStack#getItem()Lnet/minecraft/world/item/Item;", MemberBindings.Kind.VIRTUAL);
        shield = bindings.bind("net/minecraft/world/item/Items#SHIELD", MemberBindings.Kind.GET_STATIC);
        totem = bindings.bind("net/minecraft/world/item/Items#TOTEM_OF_UNDYING", MemberBindings.Kind.GET_STATIC);
        itemRegistry = bindings.bind("net/minecraft/core/registries/BuiltInRegistries#ITEM", MemberBindings.Kind.GET_STATIC);
        itemKey = bindings.bind("net/minecraft/core/Registry#getKey(Ljava/lang/Object;)Lnet/minecraft/resources/" + (buffered ? "ResourceLocation" : "Identifier") + ";", MemberBindings.Kind.VIRTUAL);
        String hands = "net/minecraft/client/renderer/state/level/FirstPersonHandsAndItemsRenderState#";
        mainHandItem = release.equals("26.4") ? bindings.bind(hands + "mainHandItem", MemberBindings.Kind.GET) : null;
        offHandItem = release.equals("26.4") ? bindings.bind(hands + "offHandItem", MemberBindings.Kind.GET) : null;
        // Strips the leading L and trailing semicolon from the descriptor, giving the internal
        // name net/minecraft/world/item/ItemStack before the member suffix.
        empty = bindings.bind(ITEM_STACK_DESC.substring(1, ITEM_STACK_DESC.length() - 1).replace('.', '/') + "#isEmpty()Z", MemberBindings.Kind.VIRTUAL);
    }

    /**
     * Returns null when any member fails to bind. Hooks are added only after construction
     * succeeds, so handlers are never wired to a half-built renderer.
     */
    public static NativeItemRenderer bind(String release, MemberBindings bindings, List<HookSpec> hooks) {
        boolean buffered = release.equals("1.20.1") || release.equals("1.21.4"), latest = release.equals("26.3") || release.equals("26.4");
        NativeItemRenderer renderer;
        try { renderer = new NativeItemRenderer(bindings, release, buffered, latest); }
        catch (UnresolvedSymbolException | ReflectiveOperationException unavailable) { return null; }
        addHooks(release, renderer, hooks);
        return renderer;
    }

    /**
     * Builds the hook target signatures for the release and appends one HookSpec per behaviour.
     * Every handler captures renderer and reads its volatile policy fields at call time, so the
     * hooks do nothing until a setter supplies a policy.
     */
    static void addHooks(String release, NativeItemRenderer renderer, List<HookSpec> hooks) {
        boolean buffered = release.equals("1.20.1") || release.equals("1.21.4");
        boolean latest = release.equals("26.3") || release.equals("26.4");
        String owner = RENDERER_PACKAGE + (latest ? "FirstPersonHandsAndItemsRenderer#" : "ItemInHandRenderer#");
        String sink = "Lnet/minecraft/client/renderer/" + (buffered ? "MultiBufferSource;" : "SubmitNodeCollector;");
        String prefix = latest ? "Lnet/minecraft/client/renderer/state/level/PlayerRenderState;" + STATE : "Lnet/minecraft/client/player/AbstractClientPlayer;";
        String arm = owner + (latest ? "submit" : release.equals("26.2") ? "submit" : "render")
            + "ArmWithItem(" + prefix
            + "FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;" + sink + "I)V";
        String map = release.equals("26.4") ? owner + "submitMap(Lcom/mojang/blaze3d/vertex/PoseStack;" + sink + "IZ" + STATE + ")V"
            : owner + "renderMap(Lcom/mojang/blaze3d/vertex/PoseStack;" + sink + "ILnet/minecraft/world/item/ItemStack;" + (latest ? "Z" + STATE : "") + ")V";
        // Index of the PoseStack parameter in the arm method; the ItemStack sits two places before
        // it. With the player-first signature the parameters run player, float, float, hand,
        // float, stack, float, pose, so pose is 7 and stack is 5. Latest releases put a second
        // state argument at the front, which shifts these to 8 and 6.
        int poseArg = latest ? 8 : 7;
        hooks.add(new HookSpec(OFFSET, arm, HookSpec.Site.ITEM_OFFSET, 1, List.of(poseArg, poseArg - 2), false,
            (events, values) -> { var policy = renderer.transform;
                // Skips null and empty stacks, then tells the policy whether the held item is the
                // shield by comparing it against the Items.SHIELD static by identity.
                if (policy != null && values[1] != null && !(boolean) MemberBindings.call(renderer.empty, values[1])) {
                    boolean shield = MemberBindings.call(renderer.stackItem, values[1]) == MemberBindings.call(renderer.shield);
                    policy.offset(renderer.new Pose(values[0]), shield); }}));
        hooks.add(new HookSpec(MODEL, arm, HookSpec.Site.ITEM_MODEL, 2, List.of(poseArg, poseArg - 2), false,
            (events, values) -> renderer.model(values[0], values[1], false)));
        boolean mapState = release.equals("26.4");
        // Before 26.4 the map method receives the ItemStack at index 3. On 26.4 it receives a
        // main-hand boolean at 3 and the hands render state at 4, so the stack is read from the
        // state's main-hand or off-hand field.
        hooks.add(new HookSpec(MAP, map, HookSpec.Site.ITEM_MAP, 1, mapState ? List.of(0, 3, 4) : List.of(0, 3), false,
            (events, values) -> { if (renderer.transform == null) return;
                var stack = values[1]; if (mapState) stack = values[2] == null ? null
                    : MemberBindings.call(((boolean) values[1]) ? renderer.mainHandItem : renderer.offHandItem, values[2]);
                renderer.model(values[0], stack, true); }));
        String drop = RENDERER_PACKAGE + "entity/ItemEntityRenderer#";
        boolean direct = release.equals("1.20.1");
        String camera = "Lnet/minecraft/client/renderer/state/" + (release.equals("1.21.11") ? "" : "level/") + "CameraRenderState;";
        String render = buffered ? "render" : "submit";
        // On 1.20.1 the drop renderer takes the entity itself along with a partial tick. Later
        // releases take an extracted ItemEntityRenderState, and non-buffered ones add a camera
        // render state as the last argument.
        String args = direct ? "Lnet/minecraft/world/entity/item/ItemEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;" + sink + "I"
            : "Lnet/minecraft/client/renderer/entity/state/ItemEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;" + sink + (buffered ? "I" : camera);
        // Records a Sample only while a pitch or sprite policy is on, keyed by the state object so
        // the later drop call for that state can find it; the partial tick comes from argument 2.
        if (!direct) hooks.add(new HookSpec(EXTRACT, drop
            + "extractRenderState(Lnet/minecraft/world/entity/item/ItemEntity;Lnet/minecraft/client/renderer/entity/state/ItemEntityRenderState;F)V",
            HookSpec.Site.LAST_NORMAL_RETURN, 1, List.of(0, 1, 2), false,
            (events, values) -> { if (renderer.pitch != null || renderer.spriteWidth > 0) renderer.samples.put(values[1],
                renderer.sample(values[0], (float) values[2])); }));
        // The captured values always hold the entity or state at 0 and the pose stack at 1. On
        // 1.20.1, index 2 is the partial tick and the -1 entry supplies the object that leads to
        // the camera. Later releases place either that -1 entry or the camera render state at
        // index 2.
        hooks.add(new HookSpec(DROP, drop + render + "(" + args + ")V", HookSpec.Site.ITEM_DROP,
            1, direct ? List.of(0, 3, 2, -1) : List.of(0, 1, buffered ? -1 : 3), false,
            (events, values) -> renderer.drop(values, direct)));
        String copies = direct ? "getRenderAmount(Lnet/minecraft/world/item/ItemStack;)I"
            : (buffered ? "render" : "submit") + "MultipleFromCount(Lcom/mojang/blaze3d/vertex/PoseStack;" + sink
                + "ILnet/minecraft/client/renderer/entity/state/ItemClusterRenderState;Lnet/minecraft/util/RandomSource;"
                + (buffered ? "" : "Lnet/minecraft/world/phys/AABB;") + ")V";
        // While sprites are on, a copy count above 1 is forced to 1, so a stack renders as a
        // single quad. On later releases this rewrite applies only when the cluster state in
        // values[1] is an ItemEntityRenderState.
        hooks.add(new HookSpec("dropped-item-copies", drop + copies,
            direct ? HookSpec.Site.ITEM_AMOUNT : HookSpec.Site.ITEM_COUNT, 1, List.of(), false,
            (events, values) -> { if (renderer.spriteWidth > 0 && (int) values[0] > 1
                && (direct || renderer.dropState.isInstance(values[1]))) values[0] = 1; }));
    }

    /**
     * Held needs all three held hooks. Physics and Sprite need the drop hook and, on releases with
     * render states, the extract hook that feeds samples; Sprite also needs the copy-count hook.
     */
    @Override public boolean supports(Class<?> port, HookInstaller hooks) {
        if (port == ItemRenderAccess.Held.class)
            return hooks.active(OFFSET) && hooks.active(MODEL) && hooks.active(MAP);
        if (port != ItemRenderAccess.Physics.class && port != ItemRenderAccess.Sprite.class) return false;
        return hooks.active(DROP) && (dropState == null || hooks.active(EXTRACT))
            && (port != ItemRenderAccess.Sprite.class || hooks.active("dropped-item-copies"));
    }

    /**
     * Computes the lift on buffered releases, where the model exposes its display transform. On
     * 1.20.1 the ground transform is a field of the transforms object; otherwise transform()
     * already returns a single transform. The y and z accessors are looked up on whatever vector
     * type the scale field returns.
     */
    private static final class BufferedModel {
        private final MethodHandle gui3d, transform, groundTransform, translation, scale, y, z;

        BufferedModel(MemberBindings bindings, boolean direct) throws ReflectiveOperationException {
            var block = "net/minecraft/client/renderer/block/model/ItemTransform";
            var model = direct ? "net/minecraft/client/resources/model/BakedModel" : "net/minecraft/client/renderer/item/ItemStackRenderState";
            gui3d = bindings.bind(model + "#isGui3d()Z", MemberBindings.Kind.VIRTUAL);
            transform = bindings.bind(model + (direct ? "#getTransforms()L" + block + "s;" : "#transform()L" + block + ";"), MemberBindings.Kind.VIRTUAL);
            groundTransform = direct ? bindings.bind(block + "s#ground", MemberBindings.Kind.GET) : null;
            translation = bindings.bind(block + "#translation", MemberBindings.Kind.GET);
            scale = bindings.bind(block + "#scale", MemberBindings.Kind.GET);
            Class<?> vector = scale.type().returnType();
            y = MethodHandles.publicLookup().findVirtual(vector, "y", MethodType.methodType(float.class));
            z = MethodHandles.publicLookup().findVirtual(vector, "z", MethodType.methodType(float.class));
        }

        /**
         * Airborne items lift by a quarter of the transform's y scale. Grounded items lift by the
         * transform's z translation plus either half the z depth for 3D models or a stacking term
         * per copy. For example, a flat model with depth 1 and 3 copies adds 0.03125 + 0.046875 ×
         * 2 = 0.125 above the translation.
         */
        float lift(Object model, int copies, boolean grounded) {
            var pose = MemberBindings.call(transform, model);
            if (groundTransform != null) pose = MemberBindings.call(groundTransform, pose);
            var size = MemberBindings.call(scale, pose);
            if (!grounded) return 0.25F * Math.abs((float) MemberBindings.call(y, size));
            float depth = Math.abs((float) MemberBindings.call(z, size));
            float offset = (float) MemberBindings.call(z, MemberBindings.call(translation, pose));
            return offset + ((boolean) MemberBindings.call(gui3d, model) ? 0.5F * depth
                : depth * (0.03125F + 0.046875F * (copies - 1)));
        }
    }

    private Sample sample(Object entity, float partial) {
        return new Sample((boolean) MemberBindings.call(ground, entity), (int) MemberBindings.call(age, entity) + partial,
            (float) MemberBindings.call(bob, entity));
    }

    /**
     * On 1.20.1 the sample is taken from the entity right now. Later releases look up the sample
     * stored by the extract hook and do nothing when there is none, such as when a policy was
     * turned on after extraction.
     */
    private void drop(Object[] args, boolean direct) {
        var policy = pitch; float width = spriteWidth; if (policy == null && width == 0) return;
        Sample sample = direct ? sample(args[0], (float) args[2]) : samples.get(args[0]);
        if (sample == null) return;
        // Sprite mode takes priority over pitch when both are set. The camera orientation comes
        // either from the camera state or through the dispatcher, and a null orientation leaves
        // the pose untouched.
        if (width > 0) { Object view = args[direct ? 3 : 2], orientation = dispatcher == null ? MemberBindings.call(camera, view)
            : MemberBindings.call(camera, MemberBindings.call(dispatcher, view)); if (orientation == null) return;
            // Raises the quad by half its width plus 0.1 plus the bob from ItemSprite. With width
            // 0.5 the lift is 0.35 plus the bob, and the later scale makes the quad 1.0 wide and
            // 0.001 deep.
            float lift = width / 2 + 0.1F + ItemSprite.bob(sample.age, sample.phase); Object stack = args[1];
            // Popping and then pushing restores the pose saved at the last push, which discards
            // the transforms the renderer applied since then. The stack depth stays the same for
            // the renderer's own later pop.
            MemberBindings.call(pop, stack); MemberBindings.call(push, stack);
            MemberBindings.call(translate, stack, 0F, lift, 0F);
            MemberBindings.call(faceCamera, stack, orientation); MemberBindings.call(scale, stack, width * 2, width * 2, 0.001F); return; }
        // Pitch mode starts from a default lift of 0.25, which airborne items keep on non-buffered
        // releases.
        float angle = policy.degrees(sample.grounded, sample.age), lift = 0.25F;
        if (bufferedModel != null) { var model = direct ? args[4] : MemberBindings.call(item, args[0]);
            lift = bufferedModel.lift(model, direct ? (int) args[5] : (int) MemberBindings.call(count, args[0]), sample.grounded); }
        else if (sample.grounded) { var box = MemberBindings.call(bounds, MemberBindings.call(item, args[0])); float thickness = (float) (double) MemberBindings.call(depth, box);
            lift = (float) (double) MemberBindings.call(maxZ, box) + (thickness <= 0.0625F ? 0.75F * thickness * ((int) MemberBindings.call(count, args[0]) - 1) : 0F); }
        Object stack = args[1]; MemberBindings.call(pop, stack); MemberBindings.call(push, stack);
        // The order matters: first the lift, then a spin about Y by the bob phase converted from
        // radians to degrees, then a tip about X by the policy angle, so the pitch applies in the
        // spun frame.
        var pose = new Pose(stack); pose.translate(0F, lift, 0F); pose.rotateY((float) Math.toDegrees(sample.phase)); pose.rotateX(angle);
    }

    /**
     * Samples are cleared only when both pitch and sprite modes are off, because either mode alone
     * still needs them.
     */
    @Override public void setPitch(ItemRenderAccess.Pitch policy) { pitch = policy; if (policy == null && spriteWidth == 0) samples.clear(); }
    @Override public void setWidth(float width) { spriteWidth = width; if (width == 0 && pitch == null) samples.clear(); }
    @Override public void setTransform(ItemRenderAccess.HeldTransform transform) { this.transform = transform; }

    /**
     * Lists every registered item id as text, leaving out minecraft:air.
     */
    public List<String> itemIds() {
        var registry = MemberBindings.call(itemRegistry); List<String> ids = new ArrayList<>();
        for (Object value : (Iterable<?>) registry) { var id = MemberBindings.call(itemKey, registry, value).toString();
            if (!id.equals("minecraft:air")) ids.add(id); }
        return ids;
    }

    /**
     * Passes the policy a Pose wrapper, the map flag, whether the item is the totem of undying,
     * the item (or null for a missing or empty stack), and a lookup that turns an item into its
     * registry id.
     */
    private void model(Object pose, Object stack, boolean map) {
        var current = transform; if (current == null) return;
        var value = stack == null || (boolean) MemberBindings.call(empty, stack) ? null : MemberBindings.call(stackItem, stack);
        current.model(new Pose(pose), map, value != null && value == MemberBindings.call(totem), value, registryId);
    }

    /**
     * Returns null when the registry gives no key for the value.
     */
    private String registryId(Object value) { var id = MemberBindings.call(itemKey, MemberBindings.call(itemRegistry), value);
        return id == null ? null : id.toString(); }

    /**
     * Maps the interface's transforms onto one native pose stack object through the bound handles.
     */
    private final class Pose implements ItemRenderAccess.Pose {
        final Object stack; Pose(Object stack) { this.stack = stack; }
        @Override public void translate(float x, float y, float z) { MemberBindings.call(NativeItemRenderer.this.translate, stack, x, y, z); }
        @Override public void scale(float factor) { MemberBindings.call(NativeItemRenderer.this.scale, stack, factor, factor, factor); }
        @Override public void rotateX(float degrees) { rotate(axisX, degrees); } @Override public void rotateY(float degrees) { rotate(axisY, degrees); } @Override public void rotateZ(float degrees) { rotate(axisZ, degrees); }
        /**
         * Latest releases rotate with the axis and degrees directly. Older ones first build a
         * quaternion from the axis and pass it to mulPose.
         */
        private void rotate(Object axis, float degrees) {
            if (quaternion == null) MemberBindings.call(NativeItemRenderer.this.rotate, stack, axis, degrees);
            else MemberBindings.call(NativeItemRenderer.this.rotate, stack, MemberBindings.call(quaternion, axis, degrees));
        }
    }
}

/*
 * Draws an arm-mounted wearable mesh on the arm that is blocking with a shield, by hooking the
 * game's first-person and third-person arm-with-item draw methods. The constructor binds every
 * game member it needs through MemberBindings, picking signatures by release, and register
 * installs two hooks whose callbacks run drawFirst and drawThird. First person resolves the mesh
 * on every call and places it with its own pose transform. In third person, release 1.20.1 reads
 * the entity directly, while other releases look up a Frame that extract published earlier for the
 * same render state. Every failure goes to report, which logs once until clear resets it.
 */
package neutron.adapter.common.cosmetics;

import java.awt.image.BufferedImage;
import java.lang.invoke.MethodHandle;
import java.util.List;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.cosmetics.v3.StateSnapshots;
import neutron.adapter.common.events.HookSpec;
import neutron.spi.Host;
import neutron.spi.port.CosmeticGeometry;

/** Draws shield wearables on the blocking arm in first and third person. */
final class HeldShields {
    private static final String R = "net/minecraft/client/renderer/";
    private static final String LIVING = "net/minecraft/world/entity/LivingEntity";
    private static final String ENTITY = "net/minecraft/world/entity/Entity";
    private static final String ARM = "net/minecraft/world/entity/HumanoidArm";
    private static final String HAND = "net/minecraft/world/InteractionHand";
    private static final String ITEM = "net/minecraft/world/item/ItemStack";
    private static final String STACK = "com/mojang/blaze3d/vertex/PoseStack";
    private static final String AXIS = "com/mojang/math/Axis";
    private static final String ITEM_STATE = R + "item/ItemStackRenderState";
    private static final String FIRST_STATE = R + "state/level/FirstPersonHandsAndItemsRenderState";
    private static final String PLAYER_STATE = R + "state/level/PlayerRenderState";

    /** Draws captured geometry with the forwarded draw arguments. */
    @FunctionalInterface
    interface Draw { boolean draw(Object avatar, Object stack, Object collector, int light) throws Throwable; }
    /** Builds a draw for a mesh and its textures. */
    @FunctionalInterface
    interface Capture { Draw capture(CosmeticGeometry mesh, Object texture, Object white, boolean translucent); }
    /**
     * Returns the mesh for one side of a player; a null result means there is nothing to draw, and
     * drawFirst then returns false.
     */
    @FunctionalInterface interface Sample { CosmeticGeometry mesh(Object player, boolean leftArm); }
    /**
     * Pairs the part a mesh mounts on with its prepared draw, so drawThird draws only when the arm
     * being rendered matches.
     */
    private record Frame(CosmeticGeometry.Part arm, Draw draw) {}

    private final Host host;
    private final WearableTextures textures;
    private final Capture capture;
    private final Sample sample;
    /**
     * Only 1.20.1 is live, because its third-person hook receives the entity itself. Buffered
     * covers 1.20.1 and 1.21.4, which draw into MultiBufferSource and take Quaternionf in mulPose.
     * Only 26.3 and 26.4 use the separate first-person hands state.
     */
    private final boolean live, buffered, extractedHands;
    private final MethodHandle spectator;
    private final MethodHandle invisible, blocking, useItem, getItem, empty, usedHand, mainArm, push, pop, translate, scale, rotate;
    private final MethodHandle emptyState;
    private final MethodHandle scoping;
    private final MethodHandle avatar, mainState, offState;
    private final MethodHandle quaternion;
    private final Object shield, left, offHand, xAxis, yAxis;
    /**
     * Frames keyed by render state: extract fills it, drawThird reads it on releases other than
     * 1.20.1, and remove and clear drop entries.
     */
    private final StateSnapshots<Frame> frames = new StateSnapshots<>();
    /**
     * Set after the first logged failure so later failures stay silent until clear.
     */
    private boolean reported;

    HeldShields(Host host, MemberBindings bindings, WearableTextures textures, Capture capture, Sample sample) throws Throwable {
        this.host = host;
        this.textures = textures;
        this.capture = capture;
        this.sample = sample;
        String release = host.releaseId();
        // Release ids must match exactly; any unlisted release takes the non-live, non-buffered,
        // non-extracted paths (SubmitNodeCollector, Quaternionfc mulPose, ItemInHandRenderer).
        live = release.equals("1.20.1");
        buffered = live || release.equals("1.21.4");
        extractedHands = release.equals("26.3") || release.equals("26.4");
        var arm = "L" + ARM + ";";
        var item = "L" + ITEM + ";";
        spectator = bindings.bind(ENTITY + "#isSpectator()Z", MemberBindings.Kind.VIRTUAL);
        invisible = bindings.bind(ENTITY + "#isInvisible()Z", MemberBindings.Kind.VIRTUAL);
        blocking = bindings.bind(LIVING + "#isBlocking()Z", MemberBindings.Kind.VIRTUAL);
        useItem = bindings.bind(LIVING + "#getUseItem()" + item, MemberBindings.Kind.VIRTUAL);
        usedHand = bindings.bind(LIVING + "#getUsedItemHand()L" + HAND + ";", MemberBindings.Kind.VIRTUAL);
        mainArm = bindings.bind(LIVING + "#getMainArm()" + arm, MemberBindings.Kind.VIRTUAL);
        getItem = bindings.bind(ITEM + "#getItem()Lnet/minecraft/world/item/Item;", MemberBindings.Kind.VIRTUAL);
        empty = bindings.bind(ITEM + "#isEmpty()Z", MemberBindings.Kind.VIRTUAL);
        // These static values are read once here, and all later checks compare against them by
        // identity.
        shield = bindings.bind("net/minecraft/world/item/Items#SHIELD", MemberBindings.Kind.GET_STATIC).invoke();
        left = bindings.bind(ARM + "#LEFT", MemberBindings.Kind.GET_STATIC).invoke();
        offHand = bindings.bind(HAND + "#OFF_HAND", MemberBindings.Kind.GET_STATIC).invoke();
        push = bindings.bind(STACK + "#pushPose()V", MemberBindings.Kind.VIRTUAL);
        pop = bindings.bind(STACK + "#popPose()V", MemberBindings.Kind.VIRTUAL);
        translate = bindings.bind(STACK + "#translate(FFF)V", MemberBindings.Kind.VIRTUAL);
        scale = bindings.bind(STACK + "#scale(FFF)V", MemberBindings.Kind.VIRTUAL);
        xAxis = bindings.bind(AXIS + "#XP", MemberBindings.Kind.GET_STATIC).invoke();
        yAxis = bindings.bind(AXIS + "#YP", MemberBindings.Kind.GET_STATIC).invoke();
        // The quaternion factory is needed only where rotation goes through mulPose; on
        // extracted-hand releases rotate binds rotateDegrees instead, and the rotate helper picks
        // the matching call form.
        quaternion = extractedHands ? null : bindings.bind(AXIS + "#rotationDegrees(F)Lorg/joml/Quaternionf;", MemberBindings.Kind.VIRTUAL);
        rotate = extractedHands
                ? bindings.bind(STACK + "#rotateDegrees(" + "L" + AXIS + ";F)V", MemberBindings.Kind.VIRTUAL)
                : bindings.bind(STACK + "#mulPose(Lorg/joml/Quaternion" + (buffered ? "f" : "fc") + ";)V", MemberBindings.Kind.VIRTUAL);
        // Left null on 1.20.1, which is safe because both uses sit on the extracted-hands branch
        // and the non-live branch, and neither runs on that release.
        emptyState = live ? null : bindings.bind(ITEM_STATE + "#isEmpty()Z", MemberBindings.Kind.VIRTUAL);
        // The hands-state accessors exist only on extracted-hand releases, and drawFirst reads
        // them only in that branch.
        scoping = extractedHands
                ? bindings.bind(FIRST_STATE + "#isScoping", MemberBindings.Kind.GET) : null;
        avatar = extractedHands
                ? bindings.bind(PLAYER_STATE + "#avatarRenderState", MemberBindings.Kind.GET) : null;
        mainState = extractedHands
                ? bindings.bind(FIRST_STATE + "#mainHandRenderState", MemberBindings.Kind.GET) : null;
        offState = extractedHands
                ? bindings.bind(FIRST_STATE + "#offHandRenderState", MemberBindings.Kind.GET) : null;
    }

    /** First-person hand draw entry for the given release. */
    static String firstEntry(String release) {
        // For example, release 1.21.4 yields ItemInHandRenderer#renderArmWithItem taking a player,
        // two floats, the hand, a float, the stack, a float, the pose stack, MultiBufferSource and
        // an int light.
        String collector = destination(release);
        String handArgs = "FF" + "L" + HAND + ";" + "F" + "L" + ITEM + ";"
                + "F" + "L" + STACK + ";" + collector + "I)V";
        if (release.equals("26.3") || release.equals("26.4")) {
            return "net/minecraft/client/renderer/FirstPersonHandsAndItemsRenderer#submitArmWithItem("
                    + "L" + R + "state/level/PlayerRenderState;"
                    + "L" + R + "state/level/FirstPersonHandsAndItemsRenderState;" + handArgs;
        }
        // 26.2 keeps ItemInHandRenderer but uses the submit name; every other non-extracted
        // release uses renderArmWithItem.
        String name = release.equals("26.2") ? "submitArmWithItem" : "renderArmWithItem";
        return "net/minecraft/client/renderer/ItemInHandRenderer#" + name
                + "(Lnet/minecraft/client/player/AbstractClientPlayer;" + handArgs;
    }

    /** 1.20.1 passes the living entity; later releases pass its render state. */
    static String thirdEntry(String release) {
        String args;
        if (release.equals("1.20.1")) {
            args = "L" + LIVING + ";" + "L" + ITEM + ";"
                    + "Lnet/minecraft/world/item/ItemDisplayContext;";
        } else {
            args = "L" + R + "entity/state/ArmedEntityRenderState;"
                    + "L" + ITEM_STATE + ";";
            // The 1.21.4 signature has no ItemStack after the item state, while later releases
            // pass one, which drawThird reads at args[3].
            if (!release.equals("1.21.4")) {
                args += "L" + ITEM + ";";
            }
        }
        // Buffered releases keep the render name and all others use submit, following the
        // destination type.
        String name = destination(release).contains("MultiBufferSource")
                ? "renderArmWithItem" : "submitArmWithItem";
        return "net/minecraft/client/renderer/entity/layers/ItemInHandLayer#" + name
                + "(" + args + "L" + ARM + ";L" + STACK + ";"
                + destination(release) + "I)V";
    }

    private static String destination(String release) {
        // Only 1.20.1 and 1.21.4 take a MultiBufferSource; every other release takes a
        // SubmitNodeCollector.
        return "L" + R + (!release.equals("1.20.1") && !release.equals("1.21.4")
                ? "SubmitNodeCollector" : "MultiBufferSource") + ";";
    }

    void register(List<HookSpec> hooks, Supplier<Object> local) {
        String release = host.releaseId();
        // The index lists choose which hooked parameters land in args after slot 0. On
        // extracted-hand releases, args[1..7] are the player state, hands state, hand, stack,
        // pose, destination and light; otherwise args[1..6] are the player, hand, stack, pose,
        // destination and light.
        hooks.add(new HookSpec("shield-first-person", firstEntry(release), HookSpec.Site.SHIELD_ENTRY, 1,
                extractedHands
                        ? List.of(-1, 0, 1, 4, 6, 8, 9, 10)
                        : List.of(-1, 0, 3, 5, 7, 8, 9), false, (events, args) -> {
                    try {
                        if (drawFirst(local.get(), args)) {
                            // args[0] becomes TRUE only after a draw actually happens; a thrown
                            // failure goes to report and leaves args untouched.
                            args[0] = Boolean.TRUE;
                        }
                    } catch (Throwable failure) {
                        report(failure);
                    }
                }));
        hooks.add(new HookSpec("shield-third-person", thirdEntry(release), HookSpec.Site.SHIELD_ENTRY, 1,
                release.equals("1.21.4")
                        ? List.of(-1, 0, 1, 2, 3, 4, 5)
                        : List.of(-1, 0, 1, 2, 3, 4, 5, 6),
                false, (events, args) -> {
                    try {
                        if (drawThird(args)) {
                            args[0] = Boolean.TRUE;
                        }
                    } catch (Throwable failure) {
                        report(failure);
                    }
                }));
    }

    private boolean drawFirst(Object player, Object[] args) throws Throwable {
        // The hand comes one slot later when two state parameters precede it; the stack, pose,
        // destination and light follow at offsets +1 to +4.
        int handIndex = extractedHands ? 3 : 2;
        Object hand = args[handIndex];
        // Requires the drawn stack to be a shield, the player to be visible, the drawn hand to be
        // the hand in use, and the player to be blocking with a shield.
        if (player != null && isShield(args[handIndex + 1]) && visible(player)
                && hand == usedHand.invoke(player) && blockingWithShield(player)) {
            if (extractedHands) {
                Object state = args[2];
                // Picks the render state of the hand being drawn, so the empty check below applies
                // to that hand.
                Object renderedItem = (hand == offHand ? offState : mainState).invoke(state);
                // Skip while scoping, without an avatar state, or when the hand renders nothing.
                if ((boolean) scoping.invoke(state)
                        || avatar.invoke(args[1]) == null
                        || (boolean) emptyState.invoke(renderedItem)) {
                    return false;
                }
            } else if (args[1] != player) {
                return false;
            }
            CosmeticGeometry.Part arm = usedArm(player, hand);
            // Sampled on every call; wrapping it in CameraMesh zeroes the mount offsets and yaw,
            // so only firstPerson's transform places it.
            CosmeticGeometry mesh = sample.mesh(player, arm == CosmeticGeometry.Part.LEFT_ARM);
            if (mesh == null) return false;
            // resolve returns null for a zero-vertex mesh or when a texture could not be made
            // resident.
            Draw draw = resolve(new CameraMesh(mesh));
            return draw != null
                    && firstPerson(draw, arm, args[handIndex + 2], args[handIndex + 3],
                    (Integer) args[handIndex + 4]);
        }
        return false;
    }

    private CosmeticGeometry.Part usedArm(Object player, Object hand) throws Throwable {
        // For example, with a right main arm (leftMain false) and the off hand in use (offHand
        // true) the values differ, so the left arm is chosen; with the main hand in use the right
        // arm is chosen.
        boolean leftMain = mainArm.invoke(player) == left;
        boolean offHand = hand == this.offHand;
        return leftMain != offHand ? CosmeticGeometry.Part.LEFT_ARM : CosmeticGeometry.Part.RIGHT_ARM;
    }

    private boolean drawThird(Object[] args) throws Throwable {
        int end = args.length - 1;
        // The last four parameters are always arm, pose, destination and light. For example, on
        // 1.21.4 args has length 7, so end is 6 and the arm is args[3].
        CosmeticGeometry.Part arm = args[end - 3] == left
                ? CosmeticGeometry.Part.LEFT_ARM : CosmeticGeometry.Part.RIGHT_ARM;
        Frame frame;
        if (live) {
            Object player = args[1];
            if (!isShield(args[2]) || !visible(player) || !blockingWithShield(player)) return false;
            // Rejects the arm that is not holding the hand in use, so only one arm draws per
            // frame.
            if (usedArm(player, usedHand.invoke(player)) != arm) return false;
            frame = frame(sample.mesh(player, arm == CosmeticGeometry.Part.LEFT_ARM));
        } else {
            // Frames are published per render state during extraction.
            frame = frames.get(args[1]);
            // args[2] is the item render state, and an empty one means that hand renders nothing.
            if (frame == null || (boolean) emptyState.invoke(args[2])) return false;
            // On submit releases args[3] is the ItemStack; 1.21.4 passes none and relies on the
            // published frame and the empty check alone.
            if (!buffered && !isShield(args[3])) return false;
        }
        // args[0] is forwarded as the draw's avatar argument, and the draw's own result decides
        // whether the hook reports success.
        return frame != null && frame.arm() == arm
                && frame.draw().draw(args[0], args[end - 2], args[end - 1], (Integer) args[end]);
    }

    private boolean blockingWithShield(Object living) throws Throwable {
        // Blocking alone is not enough: the item in use must also be the shield.
        return (boolean) blocking.invoke(living) && isShield(useItem.invoke(living));
    }

    private boolean visible(Object player) throws Throwable {
        return !(boolean) invisible.invoke(player) && !(boolean) spectator.invoke(player);
    }

    private boolean isShield(Object stack) throws Throwable {
        // Emptiness is checked first, and the item is then compared by identity with the bound
        // SHIELD value.
        return !(boolean) empty.invoke(stack) && getItem.invoke(stack) == shield;
    }

    private Frame frame(CosmeticGeometry mesh) {
        // A null frame makes the live drawThird path return false.
        if (mesh == null) return null;
        Draw draw = resolve(mesh);
        return draw == null ? null : new Frame(mesh.part(), draw);
    }

    /** Publishes a frame for the first arm-mounted mesh while the actor blocks with a shield. */
    void extract(Object player, Object state, List<CosmeticGeometry> meshes) {
        try {
            // Stops at the first arm-mounted mesh while the player blocks with a shield. A null
            // frame from a failed resolve is still published for that state.
            for (CosmeticGeometry mesh : meshes) {
                if (armMount(mesh) && blockingWithShield(player)) {
                    frames.publish(state, frame(mesh));
                    return;
                }
            }
        } catch (Throwable failure) {
            report(failure);
        }
    }

    static boolean armMount(CosmeticGeometry mesh) {
        return mesh.part() == CosmeticGeometry.Part.LEFT_ARM
                || mesh.part() == CosmeticGeometry.Part.RIGHT_ARM;
    }

    private Draw resolve(CosmeticGeometry mesh) {
        // A mesh with no vertices produces no draw, without touching any texture.
        if (mesh.vertices() == 0) return null;
        Object texture = textures.meshIdentifier(mesh);
        // Both the mesh texture and the white texture must be resident before capture runs; either
        // missing yields no draw.
        Object white = textures.identifier(null);
        return texture == null || white == null
                ? null : capture.capture(mesh, texture, white, textures.meshTranslucent(mesh));
    }

    private boolean firstPerson(Draw draw, CosmeticGeometry.Part arm, Object pose,
                                Object destination, int light) throws Throwable {
        // A side of -1 mirrors the layout for the left arm: for example, it translates x by -0.48
        // and yaws -22 degrees.
        float side = arm == CosmeticGeometry.Part.LEFT_ARM ? -1F : 1F;
        // Offset toward the arm's side, yaw 22 degrees outward, flip about X and scale to 0.64.
        push.invoke(pose);
        // The pop runs in finally so the pose stack stays balanced even when a bound call or the
        // draw throws.
        try {
            translate.invoke(pose, side * 0.48F, -0.22F, -0.88F);
            rotate(pose, yAxis, side * 22F);
            rotate(pose, xAxis, 180F);
            scale.invoke(pose, 0.64F, 0.64F, 0.64F);
            // First person passes no avatar argument.
            return draw.draw(null, pose, destination, light);
        } finally {
            pop.invoke(pose);
        }
    }

    private void rotate(Object pose, Object axis, float degrees) throws Throwable {
        // Extracted-hand releases rotate directly by axis and degrees; the others build a
        // quaternion from the axis and multiply it into the pose.
        if (extractedHands) {
            rotate.invoke(pose, axis, degrees);
        } else {
            rotate.invoke(pose, quaternion.invoke(axis, degrees));
        }
    }

    void remove(Object state) { frames.remove(state); }

    void clear() {
        // Also re-arms failure logging, so the next failure after a clear is logged once again.
        frames.clear();
        reported = false;
    }

    private void report(Throwable failure) {
        // Errors other than LinkageError are rethrown; exceptions and linkage errors are logged
        // once and then swallowed.
        if (failure instanceof Error error && !(error instanceof LinkageError)) throw error;
        if (!reported) host.log("Wearable shield draw unavailable", failure);
        reported = true;
    }

    /** View of a mesh with its mount offsets and yaw zeroed for first-person drawing. */
    private record CameraMesh(CosmeticGeometry mesh) implements CosmeticGeometry {
        @Override public Part part() { return mesh.part(); }
        @Override public float offsetX() { return 0F; }
        @Override public float offsetY() { return 0F; }
        @Override public float offsetZ() { return 0F; }
        @Override public float yawDegrees() { return 0F; }
        @Override public String texture() { return mesh.texture(); }
        @Override public BufferedImage localImage() { return mesh.localImage(); }
        @Override public int vertices() { return mesh.vertices(); }
        @Override public void emit(VertexSink sink) { mesh.emit(sink); }
    }
}

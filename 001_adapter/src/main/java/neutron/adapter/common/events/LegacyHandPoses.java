/*
 * Applies old-style first-person poses to the hand, bow and fishing rod, and sets an old camera
 * eye height while sneaking, by registering hook observers. `bind` builds the instance, which
 * resolves every game member for the running release up front. It then registers the hand, bow and
 * camera hooks, plus the armor tint from `LegacyArmorTint`. `configure` sets the feature flags
 * these observers read, and `tick` advances a counter that `draw` uses to fake an arm swing while
 * blocking. On releases 26.3 and 26.4 (`direct`), the hooked methods receive render-state objects,
 * so values come from `ExtractedHand` getters instead of live-entity calls.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.features.oldanimations.BowMotion;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.LegacyHandAccess;

/** First-person hand, bow, fishing rod and camera eye-height poses for old animations. */
public final class LegacyHandPoses implements LegacyHandAccess {
    public static final String EVENT = "old-animations.hand";
    private static final String R = "net/minecraft/client/renderer/";
    private static final String S = "net/minecraft/world/item/ItemStack", P = "com/mojang/blaze3d/vertex/PoseStack",
            L = "net/minecraft/world/entity/LivingEntity", AXIS = "com/mojang/math/Axis";

    /**
     * Getter handles on render-state fields, built only in direct mode, where the hook passes a
     * player render state rather than the player entity.
     */
    private static final class ExtractedHand {
        private static final String PLAYER = R + "state/level/PlayerRenderState#";
        private static final String ARMED = R + "entity/state/ArmedEntityRenderState#";
        private static final String HUMANOID = R + "entity/state/HumanoidRenderState#";
        private final MethodHandle avatar, arm, useHand, using, ticks, swing;

        ExtractedHand(MemberBindings b) {
            avatar = b.bind(PLAYER + "avatarRenderState", MemberBindings.Kind.GET);
            arm = b.bind(ARMED + "mainArm", MemberBindings.Kind.GET);
            swing = b.bind(ARMED + "swingAnimation", MemberBindings.Kind.GET);
            useHand = b.bind(HUMANOID + "useItemHand", MemberBindings.Kind.GET);
            using = b.bind(HUMANOID + "isUsingItem", MemberBindings.Kind.GET);
            ticks = b.bind(HUMANOID + "ticksUsingItem", MemberBindings.Kind.GET);
        }
    }

    private final Supplier<Object> player;
    private final BooleanSupplier screen;
    /**
     * `useHand`, `swing` and `quaternion` stay null in direct mode, and `useTicks` and `mainArm`
     * below do too; every use of them is guarded by `direct`.
     */
    private final MethodHandle item, activeStack, useHand, animation, swing, translate, scale, rotate, quaternion, down;
    private final Class<?> fishingRod;
    /**
     * The axis constants and the attack `KeyMapping` are read once at construction and reused on
     * every frame.
     */
    private final Object x, y, z, attackKey;
    private final boolean direct;
    private final String release;
    private final MethodHandle viewer, entityPose, useTicks, mainArm;
    private final ExtractedHand extracted;
    /**
     * Feature flags written by `configure` and read by the hook observers on each call.
     */
    private boolean rod;
    private boolean food;
    private boolean bow;
    private boolean block;
    private boolean sneak;
    private boolean armor;
    /**
     * The player whose block swing is being simulated, and a counter from 0 to 6 where 0 means no
     * simulated swing is running.
     */
    private Object swingingPlayer;
    private int swingTick;

    public static LegacyHandPoses bind(Host host, MemberBindings b, Object minecraft,
                                       Supplier<Object> player, BooleanSupplier screen, List<HookSpec> specs) {
        // The constructor runs first, so an unresolved symbol throws before anything is added to
        // `specs`.
        try {
            var poses = new LegacyHandPoses(host.releaseId(), b, minecraft, player, screen);
            // The armor tint reads the flag through a supplier, so later `configure` calls take
            // effect without rebinding.
            LegacyArmorTint.bind(host.releaseId(), b, () -> poses.armor, specs);
            specs.add(handHook(host.releaseId(), (h, a) -> poses.draw(a)));
            specs.add(bowHook(host.releaseId(), (h, a) -> poses.bowPose(a)));
            specs.add(cameraHook(host.releaseId(), (h, a) -> {
                // `a[0]` carries the eye height and `a[1]` the camera; the height is only replaced
                // when sneaking poses are on and the camera's entity is the same object as the
                // local player.
                if (!poses.sneak) return;
                var actor = poses.player.get();
                if (actor == null || MemberBindings.call(poses.viewer, a[1]) != actor) return;
                var stance = ((Enum<?>) MemberBindings.call(poses.entityPose, actor)).name();
                // Poses other than crouching and standing keep their incoming height.
                if (stance.equals("CROUCHING")) a[0] = 1.54f;
                if (stance.equals("STANDING")) a[0] = 1.62f;
            }));
            return poses;
        } catch (UnresolvedSymbolException failure) {
            host.log("Old Animations hand bindings unavailable", failure);
            return null;
        }
    }

    public boolean available(HookInstaller hooks) {
        // The armor-source hook is required only for releases that `LegacyArmorTint.early` reports
        // as early.
        return hooks.active(EVENT) && hooks.active(BOW) && hooks.active(CAMERA)
                && hooks.active("old-animations.armor-color")
                && (!LegacyArmorTint.early(release) || hooks.active("old-animations.armor-source"));
    }

    public static final String BOW = "old-animations.bow", CAMERA = "old-animations.eye";

    static HookSpec bowHook(String release, HookSpec.Observer observer) {
        // Reuses the hand-draw method symbol and its argument mapping, so `bowPose` receives the
        // same `a[]` layout as `draw`.
        var draw = handHook(release, observer);
        return new HookSpec(BOW, draw.methodSymbol(), HookSpec.Site.BOW_POSE, 1,
                draw.inputs(), false, observer);
    }

    static HookSpec cameraHook(String release, HookSpec.Observer observer) {
        boolean first = release.equals("1.20.1");
        // 26.x releases hook `alignWithEntity(F)`; older ones hook `setup`, whose first parameter
        // is a `Level` on 1.21.11 and a `BlockGetter` otherwise.
        String setup = release.startsWith("26.") ? "alignWithEntity(F)V"
                : "setup(Lnet/minecraft/world/level/" +
                (release.equals("1.21.11") ? "Level" : "BlockGetter") +
                ";Lnet/minecraft/world/entity/Entity;ZZF)V";
        return new HookSpec(CAMERA, "net/minecraft/client/Camera#" + setup,
                HookSpec.Site.CAMERA_EYE, first ? 1 : 2, List.of(), false, observer);
    }

    static HookSpec handHook(String release, HookSpec.Observer observer) {
        // 26.3 and 26.4 draw through `FirstPersonHandsAndItemsRenderer` with two render-state
        // parameters, 26.2 keeps the old owner but uses the submit name, and 1.20.1 and 1.21.4
        // take a `MultiBufferSource` buffer.
        boolean state = release.equals("26.3") || release.equals("26.4");
        String owner = R + (state ? "FirstPersonHandsAndItemsRenderer" : "ItemInHandRenderer");
        boolean submit = state || release.equals("26.2");
        boolean early = release.equals("1.20.1") || release.equals("1.21.4");
        String actors = state ? "L" + R + "state/level/PlayerRenderState;L" + R + "state/level/" +
                "FirstPersonHandsAndItemsRenderState;" : "Lnet/minecraft/client/player/AbstractClientPlayer;";
        String draw = owner + (submit ? "#submitArmWithItem(" : "#renderArmWithItem(") + actors
                + "FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/" +
                "mojang/blaze3d/vertex/PoseStack;L" + R + (early ? "MultiBufferSource" : "SubmitNodeCollector") + ";I)V";
        // The index list picks descriptor parameters so observers see `a[0]` as the stack, `a[1]`
        // as the pose stack, `a[2]` as the first float, `a[3]` as the hand and `a[4]` as the
        // player or player render state; the state indices are one higher because of the extra
        // leading parameter.
        return new HookSpec(EVENT, draw, HookSpec.Site.HAND_DRAW, 2,
                state ? List.of(6, 8, 2, 4, 0) : List.of(5, 7, 1, 3, 0), false, observer);
    }

    /** Symbol of the item draw called from the given hand-rendering method. */
    static String drawSymbol(String draw) {
        if (draw.contains("FirstPersonHandsAndItemsRenderer#"))
            return R + "item/ItemStackRenderState#submit(L" + P + ";L" + R + "SubmitNodeCollector;" +
                    "III)V";
        // Symbols with a `MultiBufferSource` map to the `renderItem` overload that has the extra
        // boolean parameter.
        boolean early = draw.contains("MultiBufferSource;");
        return R + "ItemInHandRenderer#renderItem(L" + L + ";L" + S + ";Lnet/minecraft/world/item/ItemDisplayContext;" +
                (early ? "Z" : "") + "L" + P + ";L" + R +
                (early ? "MultiBufferSource" : "SubmitNodeCollector") + ";I)V";
    }

    /**
     * Binding every handle here makes a missing symbol fail during `bind` rather than in the
     * middle of a frame.
     */
    private LegacyHandPoses(String release, MemberBindings b, Object mc,
                            Supplier<Object> player, BooleanSupplier screen) {
        this.release = release;
        this.player = player; this.screen = screen;
        direct = release.equals("26.3") || release.equals("26.4");
        extracted = direct ? new ExtractedHand(b) : null;
        mainArm = direct ? null : b.bind(L + "#getMainArm()Lnet/minecraft/world/entity/HumanoidArm;",
                MemberBindings.Kind.VIRTUAL);
        // 1.20.1 and 1.21.4 name the camera accessor `getEntity`; later releases use `entity`.
        viewer = b.bind("net/minecraft/client/Camera#" + (release.equals("1.20.1") || release.equals("1.21.4")
                ? "getEntity()" : "entity()") + "Lnet/minecraft/world/entity/Entity;", MemberBindings.Kind.VIRTUAL);
        entityPose = b.bind("net/minecraft/world/entity/Entity#getPose()Lnet/minecraft/world/entity/Pose;",
                MemberBindings.Kind.VIRTUAL);
        item = b.bind(S + "#getItem()Lnet/minecraft/world/item/Item;", MemberBindings.Kind.VIRTUAL);
        fishingRod = b.type("net/minecraft/world/item/FishingRodItem");
        activeStack = b.bind(L + "#getUseItem()L" + S + ";", MemberBindings.Kind.VIRTUAL);
        useHand = direct ? null : b.bind(L + "#getUsedItemHand()Lnet/minecraft/world/InteractionHand;",
                MemberBindings.Kind.VIRTUAL);
        animation = b.bind(S + "#getUseAnimation()Lnet/minecraft/world/item/" +
                (release.equals("1.20.1") ? "UseAnim;" : "ItemUseAnimation;"), MemberBindings.Kind.VIRTUAL);
        useTicks = direct ? null : b.bind(L + "#getTicksUsingItem()I", MemberBindings.Kind.VIRTUAL);
        swing = direct ? null : b.bind(L + "#getAttackAnim(F)F", MemberBindings.Kind.VIRTUAL);
        var options = MemberBindings.call(b.bind("net/minecraft/client/Minecraft#options",
                MemberBindings.Kind.GET), mc);
        attackKey = MemberBindings.call(b.bind("net/minecraft/client/Options#keyAttack",
                MemberBindings.Kind.GET), options);
        down = b.bind("net/minecraft/client/KeyMapping#isDown()Z", MemberBindings.Kind.VIRTUAL);
        translate = b.bind(P + "#translate(FFF)V", MemberBindings.Kind.VIRTUAL);
        scale = b.bind(P + "#scale(FFF)V", MemberBindings.Kind.VIRTUAL);
        x = MemberBindings.call(b.bind(AXIS + "#XP", MemberBindings.Kind.GET_STATIC));
        y = MemberBindings.call(b.bind(AXIS + "#YP", MemberBindings.Kind.GET_STATIC));
        z = MemberBindings.call(b.bind(AXIS + "#ZP", MemberBindings.Kind.GET_STATIC));
        // Older releases take `Quaternionf` in `mulPose`; later ones take `Quaternionfc`.
        boolean oldQuat = release.equals("1.20.1") || release.equals("1.21.4");
        rotate = b.bind(P + (direct ? "#rotateDegrees(Lcom/mojang/math/Axis;F)V" : "#mulPose(Lorg/joml/"
                + (oldQuat ? "Quaternionf" : "Quaternionfc") + ";)V"), MemberBindings.Kind.VIRTUAL);
        quaternion = direct ? null : b.bind(AXIS + "#rotationDegrees(F)Lorg/joml/Quaternionf;",
                MemberBindings.Kind.VIRTUAL);
    }

    public void configure(boolean block, boolean bow, boolean rod, boolean food, boolean sneak,
                          boolean armor) {
        this.armor = armor;
        this.sneak = sneak;
        this.block = block; this.bow = bow; this.rod = rod; this.food = food;
        // Turning blocking off also clears the swing state, so a stale counter cannot animate
        // after it is turned back on.
        if (!block) reset();
    }

    /** Advances the simulated swing while blocking with the attack key held. */
    public void tick() {
        var actor = player.get();
        // The simulation stops when blocking is off, there is no player, a screen is open, or the
        // used stack's animation is not BLOCK.
        if (!block || actor == null || screen.getAsBoolean() ||
                !action(MemberBindings.call(activeStack, actor)).equals("BLOCK")) {
            reset();
            return;
        }
        // A different player object restarts the counter.
        if (actor != swingingPlayer) {
            swingTick = 0;
            swingingPlayer = actor;
        }
        // At 0 or 6 the attack key is sampled: held gives 1 and released gives 0. Otherwise the
        // counter steps up, so holding the key cycles 1, 2, 3, 4, 5, 6, 1, and so on.
        if (swingTick == 0 || swingTick == 6) swingTick =
                (boolean) MemberBindings.call(down, attackKey) ? 1 : 0;
        else swingTick++;
    }

    private void reset() {
        swingingPlayer = null;
        swingTick = 0;
    }

    private String action(Object stack) {
        return ((Enum<?>) MemberBindings.call(animation, stack)).name();
    }

    private Object actor(Object[] args) {
        // In direct mode, `a[4]` is the player render state and the avatar state is read from it.
        return direct ? MemberBindings.call(extracted.avatar, args[4]) : args[4];
    }

    private boolean active(Object actor, Object[] args) {
        if (actor == null) return false;
        // Non-direct mode requires the entity's use stack to be the very object being drawn
        // (identity, not equality) and the used hand to match `a[3]`.
        if (direct) return (boolean) MemberBindings.call(extracted.using, actor) &&
                MemberBindings.call(extracted.useHand, actor) == args[3];
        return MemberBindings.call(activeStack, actor) == args[0] &&
                MemberBindings.call(useHand, actor) == args[3];
    }

    private int side(Object actor, Object hand) {
        var arm = direct ? MemberBindings.call(extracted.arm, actor) : MemberBindings.call(mainArm, actor);
        boolean right = ((Enum<?>) arm).name().equals("RIGHT");
        boolean main = ((Enum<?>) hand).name().equals("MAIN_HAND");
        // Returns +1 when the hand is on the right side of the body and -1 otherwise. For example,
        // a main hand with a left main arm gives -1, which mirrors every rotation and offset.
        return right == main ? 1 : -1;
    }

    private void draw(Object[] a) {
        if (!rod && !block && !food && !bow) return;
        Object stack = a[0], ms = a[1], actor = actor(a);
        if (actor == null) return;
        int side = side(actor, a[3]);
        // The rod pose applies whenever a fishing rod is drawn, even when it is not in use.
        if (rod && fishingRod.isInstance(MemberBindings.call(item, stack))) {
            rodPose(ms, side);
            return;
        }
        if (!active(actor, a)) return;
        String use = action(stack);
        boolean blocking = block && use.equals("BLOCK");
        // Continues only for an enabled category: blocking with BLOCK, food with EAT or DRINK, and
        // bow with BOW.
        if (!blocking && !(food && (use.equals("EAT") || use.equals("DRINK"))) && !(bow && use.equals("BOW"))) return;
        float frame = (float) a[2];
        float v = direct ? (float) MemberBindings.call(extracted.swing, actor)
                : (float) MemberBindings.call(swing, actor, frame);
        // With no real swing while blocking, the simulated counter is used instead. For example,
        // `swingTick` 3 with frame 0.5 gives v = 2.5 / 6 ≈ 0.417.
        if (blocking && v == 0 && player.get() == swingingPlayer && swingTick > 0 && !screen.getAsBoolean())
            v = (swingTick - 1 + frame) / 6.0f;
        if (v <= 0) return;
        // With v = 0.25, sqrt is 0.5 and sq = 1, giving -20·side about z and -80 about x; the y
        // term is about -3.9·side.
        float sq = (float) Math.sin(Math.sqrt(v) * Math.PI);
        turn(ms, y, -20 * side * (float) Math.sin(v * v * Math.PI));
        turn(ms, z, -20 * side * sq);
        turn(ms, x, -80 * sq);
    }

    private void turn(Object pose, Object axis, float degrees) {
        // Direct mode rotates by axis and degrees; other releases first build a quaternion from
        // the axis.
        if (direct) MemberBindings.call(rotate, pose, axis, degrees);
        else MemberBindings.call(rotate, pose, MemberBindings.call(quaternion, axis, degrees));
    }

    private void bowPose(Object[] a) {
        if (!bow) return;
        var actor = actor(a);
        if (!active(actor, a)) return;
        int side = side(actor, a[3]);
        var pose = a[1];
        // Non-direct mode adds the frame fraction minus one to the integer ticks; for example, 10
        // ticks at frame 0.25 gives 9.25.
        float total = direct ? (float) MemberBindings.call(extracted.ticks, actor)
                : (int) MemberBindings.call(useTicks, actor) + (float) a[2] - 1;
        float draw = BowMotion.draw(total);
        float bob = BowMotion.bob(total, draw);
        // The pose-stack calls compose in order, so reordering them changes the result. The
        // translate, scale, translate sequence below stretches z by 1 + 0.2·draw about a point 0.5
        // up on y.
        turn(pose, z, -18 * side); turn(pose, y, -12 * side); turn(pose, x, -8);
        MemberBindings.call(translate, pose, -0.9f * side, 0.2f + bob, draw * 0.1f);
        turn(pose, z, 25 * side); turn(pose, y, -50 * side);
        MemberBindings.call(translate, pose, 0f, 0.5f, 0f);
        MemberBindings.call(scale, pose, 1f, 1f, 1 + draw * 0.2f);
        MemberBindings.call(translate, pose, 0f, -0.5f, 0f);
        turn(pose, y, 50 * side); turn(pose, z, -25 * side);
        // TRUE replaces the stack slot only after the whole pose is applied; an early return
        // leaves `a[0]` unchanged.
        a[0] = Boolean.TRUE;
    }

    private void rodPose(Object ms, int side) {
        // A fixed sequence whose rotations and x offset are mirrored by `side` for the left hand.
        turn(ms, y, 180 * side);
        MemberBindings.call(translate, ms, 0f, -0.3f, 0f);
        MemberBindings.call(scale, ms, 1.5f, 1.5f, 1.5f);
        turn(ms, y, 50 * side); turn(ms, z, -25 * side);
        MemberBindings.call(translate, ms, -0.4375f * side, 0.4375f, 0f);
        turn(ms, y, 180 * side);
        MemberBindings.call(scale, ms, 0.58823526f, 0.58823526f, 0.58823526f);
        turn(ms, z, -25 * side); turn(ms, y, -45 * side);
        MemberBindings.call(translate, ms, 0f, -0.25f, -0.125f);
    }
}

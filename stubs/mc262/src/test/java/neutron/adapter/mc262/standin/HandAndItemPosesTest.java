/*
 * On the 26.2 stand-in, hand and item render: Old Animations (hand, bow and fishing rod
 * poses, the sneaking eye height, the hurt armour tint) and the held and dropped item poses. Each
 * test opens the adapter through the shared StandInGame, sets a policy on the port the adapter
 * offers, runs the stand-in's renderer on the client thread and reads the poses and colours it
 * submitted.
 */
package neutron.adapter.mc262.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.model.Model;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import neutron.boot.StandInGame;
import neutron.spi.port.ItemRenderAccess;
import neutron.spi.port.LegacyHandAccess;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class HandAndItemPosesTest {
    private static final Identifier ARMOUR = Identifier.fromNamespaceAndPath("minecraft", "iron");

    /** Keeps the pose and colour of each draw. */
    private static final class Submitted implements SubmitNodeCollector {
        final List<Matrix4f> poses = new CopyOnWriteArrayList<>();
        final List<Integer> colors = new CopyOnWriteArrayList<>();

        @Override
        public void submitItem(PoseStack pose, ItemStack stack, ItemDisplayContext context, int light) {
            poses.add(new Matrix4f(pose.last().pose()));
        }

        @Override
        public void submitModel(Model<?> model, Object state, PoseStack pose, Identifier texture, int light,
                                int color) {
            colors.add(color);
        }
    }

    private static LocalPlayer player(StandInGame game) throws Exception {
        return game.onClient(() -> {
            if (game.minecraft.level == null) game.minecraft.setLevel(new ClientLevel());
            return game.minecraft.player;
        });
    }

    /** The pose the first-person hand renderer draws stack at, held in the main hand. */
    private static Matrix4f held(StandInGame game, LocalPlayer player, ItemStack stack) throws Exception {
        return game.onClient(() -> {
            Submitted submitted = new Submitted();
            new ItemInHandRenderer().submitArmWithItem(player, 0.5f, 0f, InteractionHand.MAIN_HAND, 0f, stack, 0f,
                    new PoseStack(), submitted, 0);
            return submitted.poses.get(0);
        });
    }

    @Test
    void oldAnimationsPoseTheBlockingHandTheBowAndTheRodLowerTheSneakingEyeAndTintHurtArmour() throws Exception {
        StandInGame game = StandInGame.get();
        LegacyHandAccess hand = game.port(LegacyHandAccess.class);
        LocalPlayer player = player(game);
        ItemStack shield = new ItemStack(Items.SHIELD, 1), bow = new ItemStack(Items.BOW, 1);
        ItemStack rod = new ItemStack(Items.FISHING_ROD, 1);
        try {
            game.onClient(() -> {
                player.startUsingItem(InteractionHand.MAIN_HAND, shield);
                player.setAttackAnim(0.25f);
                return null;
            });
            Matrix4f plainBlock = held(game, player, shield);
            game.onClient(() -> {
                player.startUsingItem(InteractionHand.MAIN_HAND, bow);
                for (int tick = 0; tick < 10; tick++) player.tick();
                return null;
            });
            Matrix4f plainBow = held(game, player, bow);
            assertEquals(-0.2785682f, plainBow.m30(), 1e-6f, "the game's bow pose");
            Matrix4f plainRod = held(game, player, rod);
            float[] plainEye = eye(game, player);
            int plainTint = armour(game);

            hand.configure(true, true, true, true, true, true);
            Matrix4f oldBow = held(game, player, bow);
            assertNotEquals(-0.2785682f, oldBow.m30(), 1e-4f, "the game's bow pose was not skipped");
            assertNotEquals(plainBow, oldBow);
            assertNotEquals(plainRod, held(game, player, rod));
            game.onClient(() -> {
                player.startUsingItem(InteractionHand.MAIN_HAND, shield);
                return null;
            });
            assertNotEquals(plainBlock, held(game, player, shield), "no blocking swing");
            assertEquals(player.getY() + 1.62f, plainEye[0], 1e-4f);
            assertEquals(player.getY() + 1.54f, eye(game, player)[0], 1e-4f);
            assertEquals(-1, plainTint);
            assertEquals(0xFFFFA6A6, armour(game));
        } finally {
            hand.configure(false, false, false, false, false, false);
            game.onClient(() -> {
                player.stopUsingItem();
                player.setAttackAnim(0f);
                player.setPose(Pose.STANDING);
                return null;
            });
        }
    }

    /** [camera y] for the crouching player (eye height as standing) after two ticks and a frame. */
    private static float[] eye(StandInGame game, LocalPlayer player) throws Exception {
        return game.onClient(() -> {
            player.setPose(Pose.CROUCHING);
            var renderer = game.minecraft.gameRenderer;
            renderer.update(DeltaTracker.ONE);
            renderer.tick();
            renderer.tick();
            renderer.update(DeltaTracker.ONE);
            return new float[] {(float) renderer.mainCamera().position().y};
        });
    }

    /** The colour a hurt humanoid's armour is drawn with. */
    private static int armour(StandInGame game) throws Exception {
        return game.onClient(() -> {
            Submitted submitted = new Submitted();
            HumanoidRenderState state = new HumanoidRenderState();
            state.hasRedOverlay = true;
            new EquipmentLayerRenderer().renderLayers(EquipmentClientInfo.LayerType.HUMANOID, null, new Model<>(),
                    state, ItemStack.EMPTY, new PoseStack(), submitted, 0, ARMOUR, 0, 0);
            return submitted.colors.get(0);
        });
    }

    @Test
    void heldItemsAndMapsTakeTheTransformAndDroppedItemsThePitchOrTheSprite() throws Exception {
        StandInGame game = StandInGame.get();
        var held = game.port(ItemRenderAccess.Held.class);
        var physics = game.port(ItemRenderAccess.Physics.class);
        var sprite = game.port(ItemRenderAccess.Sprite.class);
        LocalPlayer player = player(game);
        List<String> models = new CopyOnWriteArrayList<>();
        try {
            held.setTransform(new ItemRenderAccess.HeldTransform() {
                @Override public void offset(ItemRenderAccess.Pose pose, boolean shield) {
                    pose.translate(0f, 1f, 0f);
                }
                @Override public void model(ItemRenderAccess.Pose pose, boolean map, boolean totem, Object item,
                                            java.util.function.Function<Object, String> registryId) {
                    models.add((map ? "map " : "") + (totem ? "totem " : "") + registryId.apply(item));
                    pose.scale(2f);
                }
            });
            Matrix4f totem = held(game, player, new ItemStack(Items.TOTEM_OF_UNDYING, 1));
            assertEquals(1f, totem.m31(), 1e-6f);
            assertEquals(2f, totem.m11(), 1e-6f);
            Matrix4f map = game.onClient(() -> {
                Submitted submitted = new Submitted();
                new ItemInHandRenderer().renderMap(new PoseStack(), submitted, 0, new ItemStack(Items.FILLED_MAP, 1));
                return submitted.poses.get(0);
            });
            assertEquals(0.76f, map.m00(), 1e-6f);
            assertEquals(List.of("totem minecraft:totem_of_undying", "map minecraft:filled_map"), models);

            physics.setPitch((grounded, age) -> grounded ? 90f : 0f);
            Submitted pitched = dropped(game, 1);
            assertEquals(1, pitched.poses.size());
            assertEquals(0.53125f, pitched.poses.get(0).m31(), 1e-6f);
            assertEquals(1f, Math.abs(pitched.poses.get(0).m21()), 1e-5f, "not tipped onto its side");

            sprite.setWidth(0.5f);
            Submitted flat = dropped(game, 3);
            assertEquals(1, flat.poses.size(), "a sprite drew each copy");
            assertEquals(0.001f, flat.poses.get(0).m22(), 1e-6f);
            assertTrue(sprite.itemIds().contains("minecraft:apple"));
            assertFalse(sprite.itemIds().contains("minecraft:air"));
        } finally {
            held.setTransform(null);
            physics.setPitch(null);
            sprite.setWidth(0f);
        }
    }

    /** What the dropped item renderer submits for count grounded apples in a frame. */
    private static Submitted dropped(StandInGame game, int count) throws Exception {
        return game.onClient(() -> {
            ItemEntity apple = new ItemEntity(game.minecraft.level, new ItemStack(Items.APPLE, count), 0f);
            apple.setOnGround(true);
            ItemEntityRenderer renderer = new ItemEntityRenderer();
            var state = renderer.createRenderState();
            renderer.extractRenderState(apple, state, 0.5f);
            Submitted submitted = new Submitted();
            renderer.submit(state, new PoseStack(), submitted, new CameraRenderState());
            return submitted;
        });
    }
}

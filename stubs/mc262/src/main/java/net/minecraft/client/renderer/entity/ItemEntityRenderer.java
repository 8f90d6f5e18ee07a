/*
 * Stand-in of the game's dropped item renderer. extractRenderState copies the entity's age, bob
 * phase and stack into the state (one return); submit lifts the item by its bob, turns it by its
 * spin (the one rotation the dropped item hook follows) and draws its copies; the static
 * submitMultipleFromCount reads the copy count from the state once and submits each copy, the
 * later ones nudged by the random source.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ItemClusterRenderState;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.AABB;

/** Stand-in: draws dropped items. */
public class ItemEntityRenderer {
    private final RandomSource random = RandomSource.create(0L);

    public ItemEntityRenderState createRenderState() {
        return new ItemEntityRenderState();
    }

    public void extractRenderState(ItemEntity entity, ItemEntityRenderState state, float partialTick) {
        state.ageInTicks = entity.getAge() + partialTick;
        state.bobOffset = entity.bobOffs;
        state.item.update(entity.getItem(), ItemDisplayContext.GROUND);
        state.count = entity.getItem().getCount();
    }

    public void submit(ItemEntityRenderState state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        pose.pushPose();
        pose.translate(0.0F, (float) Math.sin(state.ageInTicks / 10.0F + state.bobOffset) * 0.1F, 0.0F);
        pose.mulPose(Axis.YP.rotation(state.ageInTicks / 20.0F + state.bobOffset));
        submitMultipleFromCount(pose, collector, state.lightCoords, state, random, state.item.getModelBoundingBox());
        pose.popPose();
    }

    public static void submitMultipleFromCount(PoseStack pose, SubmitNodeCollector collector, int light,
                                               ItemClusterRenderState state, RandomSource random, AABB box) {
        int copies = state.count;
        for (int copy = 0; copy < copies; copy++) {
            pose.pushPose();
            if (copy > 0) pose.translate(random.nextFloat() * 0.15F, random.nextFloat() * 0.15F, (float) box.getZsize());
            state.item.submit(pose, collector, light, 0, 0);
            pose.popPose();
        }
    }
}

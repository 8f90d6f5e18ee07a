/*
 * Stand-in of the game's store of submitted draws: each piece of custom geometry is built at once,
 * in the pose given, into a buffer kept by render type; items and models are not kept.
 */
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Stand-in: the submitted geometry of a frame. */
public class SubmitNodeStorage implements SubmitNodeCollector {
    public final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

    @Override
    public void submitItem(PoseStack pose, ItemStack stack, ItemDisplayContext context, int light) {
    }

    @Override
    public void submitModel(Model<?> model, Object state, PoseStack pose, Identifier texture, int light, int color) {
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
        renderer.render(pose.last(), buffers.computeIfAbsent(renderType, key -> new BufferBuilder()));
    }
}

/*
 * Stand-in of the game's store of submitted draws: each submission builds its geometry at once, in
 * the pose given, into a buffer kept by texture.
 */
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.resources.Identifier;

/** Stand-in: the submitted draws of a frame. */
public class SubmitNodeStorage implements SubmitNodeCollector {
    public final Map<Identifier, BufferBuilder> buffers = new LinkedHashMap<>();

    @Override
    public void submitCustomGeometry(PoseStack poseStack, Identifier texture, CustomGeometryRenderer renderer) {
        renderer.render(poseStack.last(), buffers.computeIfAbsent(texture, key -> new BufferBuilder()));
    }
}

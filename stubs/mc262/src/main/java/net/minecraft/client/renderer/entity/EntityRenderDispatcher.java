/*
 * Stand-in of the game's entity renderers: an avatar renderer for wide and one for slim player
 * skins, and a plain one for every other entity (its name tag and shadow). submitPlayer does for
 * one player what the level's draw does for each entity in view: extract its render state for the
 * frame, then submit it.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.PlayerModelType;

/** Stand-in: the entity renderers. */
public class EntityRenderDispatcher {
    private final AvatarRenderer wide = new AvatarRenderer(false);
    private final AvatarRenderer slim = new AvatarRenderer(true);
    private final EntityRenderer<Entity, EntityRenderState> plain = new EntityRenderer<>() {
        @Override
        public EntityRenderState createRenderState() {
            return new EntityRenderState();
        }
    };

    /** The renderer that draws entity: its avatar renderer for a player, else the plain one. */
    @SuppressWarnings("unchecked")
    public EntityRenderer<Entity, EntityRenderState> getRenderer(Entity entity) {
        return entity instanceof AbstractClientPlayer player
                ? (EntityRenderer<Entity, EntityRenderState>) (EntityRenderer<?, ?>) getPlayerRenderer(player) : plain;
    }

    public AvatarRenderer getPlayerRenderer(AbstractClientPlayer player) {
        return player.getSkin().model() == PlayerModelType.SLIM ? slim : wide;
    }

    public AvatarRenderState submitPlayer(AbstractClientPlayer player, float partialTick, PoseStack pose,
                                          SubmitNodeCollector collector, CameraRenderState camera) {
        AvatarRenderer renderer = getPlayerRenderer(player);
        AvatarRenderState state = renderer.createRenderState();
        renderer.extractRenderState(player, state, partialTick);
        renderer.submit(state, pose, collector, camera);
        return state;
    }
}

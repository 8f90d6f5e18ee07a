/*
 * The 26.2 visual ports over entities and their particles, each through the stand-in method its
 * hook patched: mob size (the pose a living entity's model is submitted at), hit colour (the
 * overlay texture's hurt row and a hurt entity's armour colour), item animation (the swing),
 * potion foil, particle admission and the Particle Changer (a hit's emitter lifetime).
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TrackingEmitter;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import neutron.spi.port.G2mHitColor;
import neutron.spi.port.ItemAnimationAccess;
import neutron.spi.port.MobSizeAccess;
import neutron.spi.port.ParticleAdmission;
import neutron.spi.port.ParticleChangerAccess;
import neutron.spi.port.PotionFoilAccess;

class EntityVisualsTest {

    @Test
    void mobsAreDrawnAtTheScaleChosenForTheirEntity() throws Exception {
        StandInGame game = StandInGame.get();
        MobSizeAccess sizes = game.port(MobSizeAccess.class);
        LocalPlayer player = PlayerWorld.enter(game);
        Horse horse = new Horse(player.level());
        LivingEntityRenderer<LivingEntity, LivingEntityRenderState, ?> renderer = new MobRenderer();
        try {
            sizes.setScale(entity -> entity == horse ? 2.5 : 1);
            assertEquals(2.5F, drawnScale(renderer, horse));
            assertEquals(1F, drawnScale(renderer, player));
        } finally {
            sizes.setScale(null);
        }
        assertEquals(1F, drawnScale(renderer, horse));
    }

    @Test
    void hitColorTintsTheHurtOverlayAndTheArmourOfHurtEntities() throws Exception {
        StandInGame game = StandInGame.get();
        G2mHitColor hit = game.port(G2mHitColor.class);
        DynamicTexture overlay = game.minecraft.gameRenderer.overlayTexture().texture();
        NativeImage image = overlay.getPixels();
        int uploads = overlay.uploads();
        try {
            hit.setTint(0xFF00FF00, true);
            assertEquals(0x0000FF00, image.getPixel(0, 3));
            assertEquals(0x0000FF00, image.getPixel(15, 3));
            assertEquals(0xB2FF0000, image.getPixel(0, 2));
            assertEquals(uploads + 1, overlay.uploads());
            assertEquals(0xFF00FF00, armourColour(true));
            assertEquals(-1, armourColour(false));
            hit.setTint(0xFF00FF00, false);
            assertEquals(-1, armourColour(true));
        } finally {
            hit.clearTint();
        }
        assertEquals(0xB2FF0000, image.getPixel(15, 3));
    }

    @Test
    void itemAnimationReshapesTheSwingOfTheChosenEntity() throws Exception {
        StandInGame game = StandInGame.get();
        ItemAnimationAccess animations = game.port(ItemAnimationAccess.class);
        LocalPlayer player = PlayerWorld.enter(game);
        Horse horse = new Horse(player.level());
        horse.setAttackAnim(0.75F);
        player.setAttackAnim(0.75F);
        try {
            animations.setAnimation((entity, vanilla) -> entity == horse ? vanilla / 3 : vanilla);
            assertEquals(0.25F, horse.getAttackAnim(0F));
            assertEquals(0.75F, player.getAttackAnim(0F));
        } finally {
            animations.setAnimation(null);
        }
        assertEquals(0.75F, horse.getAttackAnim(0F));
    }

    @Test
    void potionFoilGivesPotionsTheGlintAndLeavesOtherItems() throws Exception {
        StandInGame game = StandInGame.get();
        PotionFoilAccess foil = game.port(PotionFoilAccess.class);
        ItemStack potion = new ItemStack(PlayerWorld.registered(Registries.ITEM, "potion", new PotionItem()), 1);
        ItemStack bread = PlayerWorld.stack("bread", 1);
        try {
            foil.setFoil(true);
            assertTrue(potion.hasFoil());
            assertFalse(bread.hasFoil());
        } finally {
            foil.setFoil(null);
        }
        assertFalse(potion.hasFoil());
    }

    @Test
    void particleAdmissionKeepsOnlyTheParticlesItAdmits() throws Exception {
        StandInGame game = StandInGame.get();
        ParticleAdmission admission = game.port(ParticleAdmission.class);
        List<Particle> particles = game.minecraft.particleEngine.particles;
        Particle refused = new Particle(), admitted = new Particle();
        try {
            admission.setAdmission(particle -> particle != refused);
            game.minecraft.particleEngine.add(refused);
            game.minecraft.particleEngine.add(admitted);
            assertFalse(particles.contains(refused));
            assertTrue(particles.contains(admitted));
        } finally {
            admission.setAdmission(null);
        }
        game.minecraft.particleEngine.add(refused);
        assertTrue(particles.contains(refused));
    }

    @Test
    void particleChangerMultipliesTheLifetimeOfHitEmitters() throws Exception {
        StandInGame game = StandInGame.get();
        ParticleChangerAccess changer = game.port(ParticleChangerAccess.class);
        LocalPlayer player = PlayerWorld.enter(game);
        try {
            changer.setMultipliers(2F, 1F);
            assertEquals(6, emitted(game, player, ClientboundAnimatePacket.CRITICAL_HIT, ParticleTypes.CRIT));
            assertEquals(3, emitted(game, player, ClientboundAnimatePacket.MAGIC_CRITICAL_HIT, ParticleTypes.ENCHANTED_HIT));
        } finally {
            changer.setMultipliers(1F, 1F);
        }
        assertEquals(3, emitted(game, player, ClientboundAnimatePacket.CRITICAL_HIT, ParticleTypes.CRIT));
    }

    /** The x scale the renderer submits the entity's model at. */
    private static float drawnScale(LivingEntityRenderer<LivingEntity, LivingEntityRenderState, ?> renderer,
                                    LivingEntity entity) {
        LivingEntityRenderState state = new LivingEntityRenderState();
        renderer.extractRenderState(entity, state, 0F);
        AtomicReference<Matrix4f> drawn = new AtomicReference<>();
        renderer.submit(state, new PoseStack(), new Collector() {
            @Override
            public void submitModel(Model<?> model, Object submitted, PoseStack pose, Identifier texture, int light, int color) {
                drawn.set(new Matrix4f(pose.last().pose()));
            }
        }, new CameraRenderState());
        return drawn.get().m00();
    }

    /** The colour the equipment layer draws armour in for an entity hurt or not. */
    private static int armourColour(boolean hurt) {
        LivingEntityRenderState state = new LivingEntityRenderState();
        state.hasRedOverlay = hurt;
        AtomicInteger drawn = new AtomicInteger();
        new EquipmentLayerRenderer().renderLayers(EquipmentClientInfo.LayerType.HUMANOID, null, new Model<>(), state,
                ItemStack.EMPTY, new PoseStack(), new Collector() {
                    @Override
                    public void submitModel(Model<?> model, Object submitted, PoseStack pose, Identifier texture, int light,
                            int color) {
                        drawn.set(color);
                    }
                }, 0, Identifier.withDefaultNamespace("textures/armor.png"), 0, 0);
        return drawn.get();
    }

    /** The lifetime of the emitter of the type that an animate packet of the action starts. */
    private static int emitted(StandInGame game, LocalPlayer player, int action, Object type) {
        new ClientPacketListener(null).handleAnimate(new ClientboundAnimatePacket(player, action));
        List<Particle> particles = game.minecraft.particleEngine.particles;
        TrackingEmitter emitter = (TrackingEmitter) particles.get(particles.size() - 1);
        assertEquals(type, emitter.particleType());
        assertEquals(player, emitter.entity());
        return emitter.lifetime();
    }

    /** Draws any living entity with a model of no parts, as a mob's renderer does. */
    private static final class MobRenderer extends LivingEntityRenderer<LivingEntity, LivingEntityRenderState,
            EntityModel<LivingEntityRenderState>> {
        MobRenderer() {
            super(new EntityModel<>(new ModelPart(List.of(), Map.of())) {
            });
        }

        @Override
        public LivingEntityRenderState createRenderState() {
            return new LivingEntityRenderState();
        }

        @Override
        public Identifier getTextureLocation(LivingEntityRenderState state) {
            return Identifier.withDefaultNamespace("textures/entity/mob.png");
        }
    }

        /** Receives a frame's models; items are not drawn here. */
    private abstract static class Collector implements SubmitNodeCollector {
        @Override
        public void submitItem(PoseStack pose, ItemStack stack, ItemDisplayContext context, int light) {
        }
    }
}

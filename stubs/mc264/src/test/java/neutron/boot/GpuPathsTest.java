/*
 * The hit colour and skin layer ports on 26.4 through the adapter opened in the test JVM, where
 * they take their own 26.4 paths: the hit tint is written into the overlay's GPU texture (through
 * the renderpearl device's command encoder) and tints the armour of hurt entities in the equipment
 * layers drawn with 26.4's int-returning renderLayers; the skin layers record the arm submitted in
 * submitHand and read the skin's alpha mask through the texture manager's handle from the
 * resources; motion blur mixes each world frame with the one before through the renderpearl
 * device's history texture and blend pass.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.texture.ExternalTextureProvider;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neutron.spi.port.G2mHitColor;
import neutron.spi.port.SkinLayers;
import neutron.spi.port.WorldFrameHistory;

class GpuPathsTest {

    @Test
    void theHitTintGoesIntoTheOverlaysGpuTextureAndHurtArmour() throws Throwable {
        StandInGame game = StandInGame.get();
        G2mHitColor hit = game.port(G2mHitColor.class);
        int[] texels = game.minecraft.gameRenderer.overlayTexture().getTextureView().texture().pixels;
        try {
            hit.setTint(0xFF00FF00, true);
            assertEquals(List.of(0x0000FF00, 0x0000FF00, 0xB2FF0000), List.of(texels[48], texels[63], texels[47]));
            assertEquals(List.of(0xFF00FF00, -1), List.of(armourColour(true), armourColour(false)));
        } finally {
            hit.clearTint();
        }
        assertEquals(List.of(0xB2FF0000, -1), List.of(texels[63], armourColour(true)));
    }

    @Test
    void skinLayersReadTheMaskOfTheSubmittedArmsSkin(@TempDir Path folder) throws Exception {
        StandInGame game = StandInGame.get();
        LocalPlayer player = PlayerWorld.enter(game);
        Identifier skin = player.getSkin().body().texturePath();
        TextureVisualsTest.selectPack(game, folder, skin.path());
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(40, 8, 0x80FFFFFF);
        ImageIO.write(image, "png", folder.resolve("assets/minecraft").resolve(skin.path()).toFile());
        game.minecraft.getTextureManager().registerProvider(skin, new ExternalTextureProvider(null));
        List<Object> asked = new CopyOnWriteArrayList<>();
        SkinLayers layers = game.port(SkinLayers.class);
        layers.install();
        try {
            layers.setSource(new SkinLayers.Source() {
                public boolean accepts(boolean hand, boolean local, double distance) {
                    return true;
                }

                public SkinLayers.Geometry mesh(SkinLayers.Part part, byte[] alpha, boolean slim, boolean hand,
                        boolean local, double distance) {
                    asked.add(List.of(part, alpha[8 * 64 + 40], hand));
                    return null;
                }
            });
            game.onClient(() -> {
                SubmitNodeCollection arm = new SubmitNodeCollection();
                game.minecraft.getEntityRenderDispatcher().getPlayerRenderer(player)
                        .renderRightHand(new PoseStack(), arm, 0xF000F0, skin, true);
                new FeatureRenderDispatcher().renderAllFeatures(arm, new MultiBufferSource.BufferSource());
                return null;
            });
            assertEquals(List.of(List.of(SkinLayers.Part.RIGHT_SLEEVE, (byte) 0x80, true)), asked);
        } finally {
            layers.restore();
        }
    }

    @Test
    void motionBlurMixesAWorldFrameWithTheOneBefore() throws Exception {
        StandInGame game = StandInGame.get();
        WorldFrameHistory history = game.port(WorldFrameHistory.class);
        PlayerWorld.enter(game);
        GameRenderer renderer = game.minecraft.gameRenderer;
        float[] strength = {0};
        history.onWorldFrame((identity, nanos) -> strength[0]);
        try {
            int texel = game.onClient(() -> {
                renderer.clearColor = 0xFFFFFFFF;
                renderer.render();
                strength[0] = 0.25F;
                renderer.clearColor = 0xFF000000;
                renderer.render();
                return renderer.mainRenderTarget().getColorTexture().pixels[0];
            });
            // Black over the white frame before, the white weighing a quarter: 0xFF * 0.25 rounded.
            assertEquals(0xFF404040, texel);
        } finally {
            history.onWorldFrame(null);
        }
    }

    /** The colour 26.4's equipment layers draw armour in for an entity hurt or not. */
    private static int armourColour(boolean hurt) throws Throwable {
        MethodHandle layers = MethodHandles.publicLookup().findVirtual(EquipmentLayerRenderer.class, "renderLayers",
                MethodType.methodType(int.class, EquipmentClientInfo.LayerType.class, ResourceKey.class, Model.class,
                        Object.class, ItemStack.class, PoseStack.class, SubmitNodeCollector.class, int.class,
                        Identifier.class, int.class, int.class));
        LivingEntityRenderState state = new LivingEntityRenderState();
        state.hasRedOverlay = hurt;
        SubmitNodeCollection drawn = new SubmitNodeCollection();
        int next = (int) layers.invoke(new EquipmentLayerRenderer(), EquipmentClientInfo.LayerType.HUMANOID, null,
                new Model<>(), state, ItemStack.EMPTY, new PoseStack(), drawn, 0,
                Identifier.withDefaultNamespace("textures/armor.png"), 0, 0);
        assertEquals(1, next);
        return drawn.models.get(0).tintedColor();
    }
}

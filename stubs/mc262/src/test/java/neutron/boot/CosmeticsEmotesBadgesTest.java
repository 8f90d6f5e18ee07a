/*
 * On the 26.2 stand-in: wearables, local emotes, badges and 3D skin layers. Each test
 * enters a fresh world through the shared StandInGame, sets what its port needs on the stand-in
 * (a server listing the local player, the lookup the badge service would answer, a skin texture),
 * runs the stand-in's player renderer and tab list on the client thread and reads what they drew.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketAddress;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.mojang.authlib.yggdrasil.YggdrasilMinecraftSessionService;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.Scoreboard;
import org.junit.jupiter.api.Test;

import neutron.bridge.BadgeSessions;
import neutron.spi.port.BadgePresence;
import neutron.spi.port.CosmeticGeometry;
import neutron.spi.port.HypixelTabStats;
import neutron.spi.port.LocalEmotes;
import neutron.spi.port.PlayerWearables;
import neutron.spi.port.SkinLayers;
import neutron.spi.port.TierDisplayAccess;

class CosmeticsEmotesBadgesTest {

    @Test
    void outfitCapeAndHeldShieldAreSubmittedWithThePlayer() throws Exception {
        StandInGame game = StandInGame.get();
        LocalPlayer player = online(game);
        BufferedImage cape = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        cape.setRGB(1, 1, 0xFF2040C0);
        File capes = new File(game.minecraft.gameDirectory, "neutron/capes");
        assertTrue(capes.isDirectory() || capes.mkdirs());
        ImageIO.write(cape, "png", new File(capes, "test-cape.png"));
        game.port(BadgePresence.class).setLookup(lookup(player.getUUID(), null, Map.of("cape", "custom:test-cape.png"), null));
        PlayerWearables wearables = game.port(PlayerWearables.class);
        wearables.setMeshes(outfit -> outfit.containsKey("cape") ? List.of(new Quad(CosmeticGeometry.Part.LEFT_ARM)) : null);
        ItemStack shield = new ItemStack(Items.SHIELD, 1);
        player.setItemSlot(EquipmentSlot.OFFHAND, shield);
        player.startUsingItem(InteractionHand.OFF_HAND, shield);

        SubmitNodeCollection nodes = submit(game, player);
        assertEquals(2, nodes.customGeometry.size(), "the cape, then the shield on the blocking arm");
        MultiBufferSource.BufferSource buffers = draw(game, nodes);
        RenderType capeType = nodes.customGeometry.get(0).renderType();
        assertEquals(24, buffers.buffers().get(capeType).vertices().size());
        NativeImage uploaded = game.onClient(() ->
                ((DynamicTexture) game.minecraft.getTextureManager().getTexture(capeType.texture())).getPixels());
        assertEquals(0xFF2040C0, uploaded.getPixels()[64 + 1]);
        assertEquals(4, buffers.buffers().get(nodes.customGeometry.get(1).renderType()).vertices().size());

        player.stopUsingItem();
        assertEquals(1, submit(game, player).customGeometry.size(), "no shield while not blocking");
        wearables.setMeshes(null);
    }

    @Test
    void playedEmotePosesTheLocalPlayerModel() throws Exception {
        StandInGame game = StandInGame.get();
        LocalPlayer player = online(game);
        player.setPos(1.0, 64.0, -2.0);
        LocalEmotes emotes = game.port(LocalEmotes.class);
        LocalEmotes.Origin origin = game.onClient(emotes::capture);
        assertNotNull(origin);
        assertEquals(player, origin.player());
        assertEquals(-2.0, origin.z());
        game.minecraft.options.keyUp.setDown(true);
        assertNull(game.onClient(emotes::capture), "no emote while walking");
        game.minecraft.options.keyUp.setDown(false);

        emotes.sampler(() -> new LocalEmotes.Pose(0.5F, -1.0F, 0.25F, 0.0F, 0.0F, 0.3F, -0.3F));
        submit(game, player);
        PlayerModel model = game.minecraft.getEntityRenderDispatcher().getPlayerRenderer(player).getModel();
        assertEquals(0.5F, model.head.xRot, 1e-6);
        assertEquals(-1.0F, model.leftArm.xRot, 1e-6);
        assertEquals(0.25F, model.rightArm.xRot, 1e-6);
        assertEquals(-0.3F, model.rightLeg.xRot, 1e-6);
        emotes.sampler(null);
        submit(game, player);
        assertEquals(0.0F, model.leftArm.xRot, 1e-6);
    }

    @Test
    void badgeTierAndStatsMarkTheTabRowAndTheAccountSignsNoForeignService() throws Exception {
        StandInGame game = StandInGame.get();
        LocalPlayer player = online(game);
        BadgePresence badges = game.port(BadgePresence.class);
        badges.setLookup(lookup(player.getUUID(), "plus", Map.of(), null));
        try {
            game.port(TierDisplayAccess.class).decorate((id, tab, visible) -> id.equals(player.getUUID()) ? " HT3" : null);
            game.port(HypixelTabStats.class).decorate((id, name, shown, visible) -> " [" + name + "]");
            game.onClient(() -> {
                game.minecraft.signIn("test-token");
                badges.configure(true, true, false, true, "Classic", true);
                return null;
            });
            game.frames(3);
            GuiGraphicsExtractor graphics = game.onClient(() -> {
                GuiGraphicsExtractor tab = new GuiGraphicsExtractor();
                new PlayerTabOverlay(game.minecraft).extractRenderState(tab, 200, new Scoreboard(), null);
                return tab;
            });
            String row = graphics.drawn.stream().filter(line -> line.startsWith("text")).findFirst().orElseThrow();
            assertTrue(row.startsWith("text \uE101\uE106Player HT3 [Player] at "), row);
            try (InputStream font = game.minecraft.getResourceManager().open(Identifier.parse("neutron:font/badges.json"))) {
                assertTrue(new String(font.readAllBytes()).contains("\\uE101"));
            }

            BadgeSessions.Account account = BadgeSessions.current();
            assertEquals(player.getUUID(), account.uuid());
            CompletableFuture<Void> signed = CompletableFuture.runAsync(() -> {
                try {
                    account.joinBadgeChallenge("nb1" + "0123456789abcdef".repeat(2));
                } catch (IOException refused) {
                    throw new IllegalStateException(refused.getMessage());
                }
            });
            ExecutionException refused = assertThrows(ExecutionException.class, () -> signed.get(10, TimeUnit.SECONDS));
            assertEquals("Badge signing unavailable", refused.getCause().getMessage());
            assertTrue(((YggdrasilMinecraftSessionService) game.minecraft.services().sessionService()).joins.isEmpty());
        } finally {
            game.port(TierDisplayAccess.class).decorate(null);
            game.port(HypixelTabStats.class).decorate(null);
            badges.setLookup(null);
            game.onClient(() -> {
                badges.configure(false, false, false, false, "Classic", false);
                return null;
            });
        }
    }

    @Test
    void skinLayerMeshesReplaceTheLayerCubes() throws Exception {
        StandInGame game = StandInGame.get();
        LocalPlayer player = online(game);
        Identifier skin = player.getSkin().body().texturePath();
        game.onClient(() -> {
            NativeImage pixels = new NativeImage(64, 64, false);
            pixels.setPixel(40, 8, 0x80FFFFFF);
            game.minecraft.getTextureManager().register(skin, new DynamicTexture(() -> "test skin", pixels));
            return null;
        });
        List<SkinLayers.Part> asked = new CopyOnWriteArrayList<>();
        SkinLayers layers = game.port(SkinLayers.class);
        layers.install();
        try {
            layers.setSource(new SkinLayers.Source() {
                @Override
                public boolean accepts(boolean hand, boolean local, double distance) {
                    return local;
                }

                @Override
                public SkinLayers.Geometry mesh(SkinLayers.Part part, byte[] alpha, boolean slim, boolean hand,
                                                boolean local, double distance) {
                    assertEquals((byte) 0x80, alpha[8 * 64 + 40]);
                    asked.add(part);
                    return new Quad(CosmeticGeometry.Part.HEAD)::emit;
                }
            });
            RenderType playerType = RenderTypes.entityCutoutNoCull(skin);
            assertEquals(6 * 24 + 6 * 4, draw(game, submit(game, player)).buffers().get(playerType).vertices().size());
            assertEquals(6, asked.size());

            SubmitNodeCollection hand = game.onClient(() -> {
                SubmitNodeCollection arm = new SubmitNodeCollection();
                game.minecraft.getEntityRenderDispatcher().getPlayerRenderer(player)
                        .renderRightHand(new PoseStack(), arm, 0xF000F0, skin, true);
                return arm;
            });
            assertEquals(24 + 4, draw(game, hand).buffers().get(RenderTypes.entityTranslucent(skin)).vertices().size());
            assertEquals(SkinLayers.Part.RIGHT_SLEEVE, asked.get(6));

            layers.setSource(null);
            assertEquals(12 * 24, draw(game, submit(game, player)).buffers().get(playerType).vertices().size());
        } finally {
            layers.restore();
        }
    }

    /** A fresh world, on a server whose player list lists the local player, the camera on it. */
    private static LocalPlayer online(StandInGame game) throws Exception {
        LocalPlayer player = PlayerWorld.enter(game);
        game.onClient(() -> {
            ClientPacketListener listener = new ClientPacketListener(new Connection((SocketAddress) null));
            listener.addPlayer(new PlayerInfo(game.minecraft.getGameProfile()));
            game.minecraft.connect(new ServerData("Local", "127.0.0.1:25565"), listener);
            game.minecraft.setCameraEntity(player);
            return null;
        });
        return player;
    }

    /** What the badge service answers: for the player alone, a badge, an outfit and a pose. */
    private static BadgePresence.Lookup lookup(UUID player, String badge, Map<String, String> outfit,
                                               LocalEmotes.Pose pose) {
        return new BadgePresence.Lookup() {
            @Override
            public String badge(long world, UUID id, boolean showOwn) {
                return id.equals(player) && showOwn ? badge : null;
            }

            @Override
            public Map<String, String> cosmetics(long world, UUID id) {
                return id.equals(player) ? outfit : Map.of();
            }

            @Override
            public LocalEmotes.Pose emotePose(long world, UUID id) {
                return id.equals(player) ? pose : null;
            }
        };
    }

    /** The player's render state extracted and submitted, as the level's draw does each frame. */
    private static SubmitNodeCollection submit(StandInGame game, LocalPlayer player) throws Exception {
        return game.onClient(() -> {
            SubmitNodeCollection nodes = new SubmitNodeCollection();
            game.minecraft.getEntityRenderDispatcher().submitPlayer(player, 0.0F, new PoseStack(), nodes,
                    new CameraRenderState());
            return nodes;
        });
    }

    /** What the frame's draw writes into the buffers. */
    private static MultiBufferSource.BufferSource draw(StandInGame game, SubmitNodeCollection nodes) throws Exception {
        return game.onClient(() -> {
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            new FeatureRenderDispatcher().renderAllFeatures(nodes, buffers);
            return buffers;
        });
    }

    /** One textured square of a pixel's image, on a body part. */
    private record Quad(Part part) implements CosmeticGeometry {
        private static final BufferedImage IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

        @Override public float offsetX() { return 0F; }
        @Override public float offsetY() { return 0F; }
        @Override public float offsetZ() { return 0F; }
        @Override public float yawDegrees() { return 0F; }
        @Override public String texture() { return null; }
        @Override public BufferedImage localImage() { return IMAGE; }
        @Override public int vertices() { return 4; }

        @Override
        public void emit(VertexSink sink) {
            for (int corner = 0; corner < 4; corner++) {
                sink.vertex(corner & 1, corner >> 1, 0F, 0F, 0F, 1F, 0.5F, 0.5F, 0xFFFFFF, true);
            }
        }
    }
}

/*
 * Reads the 26.2 skin symbol list beside Mc262Session, resolves it on small classes shaped like the
 * submit renderer, installs its hooks and draws: a submitted player model draws its hat, jacket and
 * sleeve as the source's meshes in place of their cubes, and a first-person arm, recorded by the
 * hand draw, gets its sleeve mesh when the part submission is drawn.
 */
package neutron.adapter.common.skins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import neutron.adapter.common.TestGame;
import neutron.adapter.common.TestGame.VertexConsumer;
import neutron.adapter.common.events.ModernHookInstaller;
import neutron.adapter.mc262.game.Mc262Session;
import neutron.spi.port.SkinLayers;

/**
 * Nested classes carry the simple names the test's name table resolves, and each one logs or
 * counts what the installed hooks change. CUBES gathers every part whose own cubes were compiled,
 * the single consumer counts vertices, and the source's mesh calls land in a list. A model
 * submission and then a hand-recorded part submission are drawn in turn, and the test checks which
 * cubes stayed and how many vertices were written.
 */
class SubmitSkinLayersTest {
    public static class Entity { public int getId() { return 7; } }
    public static class Minecraft {
        public Entity player = new Entity();
        public TextureManager getTextureManager() { return new TextureManager(); }
        public Object getResourceManager() { return null; }
    }
    public static class NativeImage {
        public int[] getPixels() { return new int[64 * 64]; }
        public int getWidth() { return 64; }
        public int getHeight() { return 64; }
    }
    public static class DynamicTexture { public NativeImage getPixels() { return new NativeImage(); } }
    public static class TextureManager { public Object getTexture(Object id) { return new DynamicTexture(); } }
    public static class ResourceProvider { public java.io.InputStream open(Object id) { return null; } }
    public static class RenderType {
        /**
         * Caching by texture id makes the type built at 276 the same object as any later lookup
         * for that skin texture.
         */
        static final Map<Object, RenderType> TYPES = new HashMap<>();
        public static RenderType entityTranslucent(Object id) { return TYPES.computeIfAbsent(id, key -> new RenderType()); }
    }
    public static class PoseStack { public Object last() { return null; } }
    public static class MultiBufferSource {
        /**
         * Every buffer request returns this one consumer, so its vertex count keeps growing across
         * both draws: 12 after the model, 16 after the arm.
         */
        final VertexConsumer consumer = new VertexConsumer();
        public VertexConsumer getBuffer(RenderType type) { return consumer; }
        public static class BufferSource extends MultiBufferSource { }
    }
    /** Cubes drawn, by the part that drew them. */
    static final List<ModelPart> CUBES = new ArrayList<>();
    /**
     * Each part compiles its own cubes only while skipDraw is false, but it always walks its
     * children. A replaced layer therefore drops out of CUBES and its children are still drawn.
     */
    public static class ModelPart {
        public boolean skipDraw;
        final List<ModelPart> children = new ArrayList<>();
        public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
            if (!skipDraw) compile(pose.last(), consumer, light, overlay, color);
            for (ModelPart child : children) child.render(pose, consumer, light, overlay, color);
        }
        public void compile(Object pose, VertexConsumer consumer, int light, int overlay, int color) { CUBES.add(this); }
    }
    public static class Model {
        final ModelPart root = new ModelPart();
        public RenderType renderType(Object id) { return RenderType.entityTranslucent(id); }
        public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) { root.render(pose, consumer, light, overlay, color); }
    }
    public static class HumanoidModel extends Model { public ModelPart hat = new ModelPart(), leftArm = new ModelPart(), rightArm = new ModelPart(); }
    public static class PlayerModel extends HumanoidModel {
        public boolean slim;
        public ModelPart jacket = new ModelPart(), leftPants = new ModelPart(), rightPants = new ModelPart(),
                leftSleeve = new ModelPart(), rightSleeve = new ModelPart();
        /**
         * The tree is root → hat, jacket, leftArm → leftSleeve. A depth-first walk meets the
         * layers in the order HAT, JACKET, LEFT_SLEEVE, which is the order the test expects.
         */
        PlayerModel() { root.children.addAll(List.of(hat, jacket, leftArm)); leftArm.children.add(leftSleeve); }
    }
    public static class LivingEntityRenderer {
        final PlayerModel model = new PlayerModel();
        public Object getModel() { return model; }
    }
    public static class AvatarRenderer extends LivingEntityRenderer {
        /**
         * The method body is empty, so anything recorded about the arm comes from the installed
         * hooks.
         */
        public void renderHand(PoseStack pose, Object collector, int light, Object skin, ModelPart arm, boolean sleeve) { }
    }
    public static class ClientAsset { public static class Texture { final Object id = new Object(); public Object texturePath() { return id; } } }
    public static class PlayerSkin { final ClientAsset.Texture body = new ClientAsset.Texture(); public ClientAsset.Texture body() { return body; } }
    public static class EntityRenderState { public double distanceToCameraSq = 4; }
    /**
     * The id of 7 equals Minecraft.player's getId, which matters because the source at 267 accepts
     * only local draws.
     */
    public static class AvatarRenderState extends EntityRenderState { public PlayerSkin skin = new PlayerSkin(); public int id = 7; }
    public static class ModelFeatureRenderer {
        public record Submit(Model model, Object state, RenderType renderType) { }
        public void renderModel(Submit submit, MultiBufferSource.BufferSource buffers) {
            submit.model().renderToBuffer(new PoseStack(), buffers.getBuffer(submit.renderType()), 15, 0, -1);
        }
    }
    public static class ModelPartFeatureRenderer {
        public record Submit(ModelPart part, RenderType renderType) { }
        public void renderPart(Submit submit, MultiBufferSource.BufferSource buffers) {
            VertexConsumer consumer = buffers.getBuffer(submit.renderType());
            submit.part().render(new PoseStack(), consumer, 15, 0, -1);
        }
    }

    @Test
    void submittedPlayersDrawTheirLayersAsMeshes() throws Exception {
        var host = TestGame.host("26.2", Minecraft.class);
        // Only RenderTypes is mapped by hand; the remaining names are looked up among the classes
        // nested in this test.
        var names = TestGame.names(Map.of("net/minecraft/client/renderer/rendertype/RenderTypes", RenderType.class), SubmitSkinLayersTest.class);
        var session = new SkinLayerSession(new ModernHookInstaller(host, names, List.of()), host, names, new Minecraft(), Mc262Session.class);
        SkinLayers layers = session.port().orElseThrow();
        List<String> meshes = new ArrayList<>();
        // The port is installed before the source is set and before any draw, so the patched
        // methods are in place when the model is submitted.
        layers.install();
        try {
            layers.setSource(new SkinLayers.Source() {
                @Override public boolean accepts(boolean hand, boolean local, double distance) { return local; }
                @Override public SkinLayers.Geometry mesh(SkinLayers.Part part, byte[] alpha, boolean slim, boolean hand, boolean local, double distance) {
                    meshes.add(part + (hand ? " hand" : ""));
                    // Each mesh writes 4 vertices, while the compile stub writes none, so the
                    // consumer counts only mesh output: 3 meshes × 4 = 12.
                    return sink -> { for (int i = 0; i < 4; i++) sink.vertex(i, i, 0, 0, 0, 1, 0, 0, 0xFFFFFF, true); };
                }
            });
            var renderer = new AvatarRenderer();
            var state = new AvatarRenderState();
            var buffers = new MultiBufferSource.BufferSource();
            var type = RenderType.entityTranslucent(state.skin.body.id);
            new ModelFeatureRenderer().renderModel(new ModelFeatureRenderer.Submit(renderer.model, state, type), buffers);
            // Only the hat, jacket and sleeve come back as meshes; the pants have no part in the
            // tree and are never asked for.
            assertEquals(List.of("HAT", "JACKET", "LEFT_SLEEVE"), meshes);
            // Root and leftArm keep their cubes, while hat, jacket and leftSleeve skip theirs
            // because meshes replaced them.
            assertEquals(List.of(renderer.model.root, renderer.model.leftArm), CUBES);
            assertEquals(12, buffers.consumer.vertices);

            // The hand draw happens before the part submission, so the later part draw finds the
            // arm recorded as a first-person hand.
            renderer.renderHand(new PoseStack(), null, 15, state.skin.body.id, renderer.model.leftArm, true);
            new ModelPartFeatureRenderer().renderPart(new ModelPartFeatureRenderer.Submit(renderer.model.leftArm, type), buffers);
            // Index 3 follows the three model meshes, and the " hand" suffix shows the source was
            // called with hand set to true.
            assertEquals("LEFT_SLEEVE hand", meshes.get(3));
            // 16 is the 12 from the model plus 4 from the one sleeve mesh.
            assertEquals(16, buffers.consumer.vertices);
        } finally {
            // restore runs in finally, so the hooks are undone even when an assertion fails.
            session.restore();
        }
    }
}

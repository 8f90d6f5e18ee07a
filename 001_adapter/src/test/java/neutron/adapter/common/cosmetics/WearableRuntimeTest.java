/*
 * Opens the wearables on small classes shaped like the game's and installs their hooks through
 * ModernHookInstaller. On 1.21.4 a player's cape, the local player's own file, is kept when its
 * render state is extracted and drawn into the buffer source in place of the game's cape. On 26.2
 * a player blocking with a shield in first person gets the caller's arm mesh, drawn through the
 * avatar layer's shield draw as a custom geometry submission in place of the game's shield.
 */
package neutron.adapter.common.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neutron.adapter.common.TestGame;
import neutron.adapter.common.TestGame.VertexConsumer;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.ModernHookInstaller;
import neutron.core.render.TextureStore;
import neutron.spi.NameResolver;
import neutron.spi.port.CosmeticGeometry;

class WearableRuntimeTest {
    public static class Minecraft {
        /**
         * The single instance getInstance returns. The first test sets its gameDirectory before
         * open, so the runtime can find the cape file under it.
         */
        public static final Minecraft INSTANCE = new Minecraft();
        public File gameDirectory;
        public static Minecraft getInstance() { return INSTANCE; }
    }
    public static class Items { public static final Object SHIELD = new Object(); }
    public static class ItemStack { public Object item; public boolean isEmpty() { return item == null; } public Object getItem() { return item; } }
    public enum HumanoidArm { LEFT, RIGHT }
    public enum InteractionHand { MAIN_HAND, OFF_HAND }
    public static class Entity { public boolean isInvisible() { return false; } public boolean isSpectator() { return false; } }
    public static class LivingEntity extends Entity {
        /**
         * Starts as an empty stack because its item is null. The shield test sets the item to
         * SHIELD before drawing.
         */
        public ItemStack shield = new ItemStack();
        public boolean isBlocking() { return true; }
        public ItemStack getUseItem() { return shield; }
        /**
         * The off hand paired with a right main arm means the left arm is the blocking one, which
         * is where the Plate is worn.
         */
        public InteractionHand getUsedItemHand() { return InteractionHand.OFF_HAND; }
        public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    }
    public static class AbstractClientPlayer extends LivingEntity { }
    public static class EntityRenderState { public boolean isInvisible; }
    public static class HumanoidRenderState extends EntityRenderState { public ItemStack chestEquipment = new ItemStack(); }
    /**
     * showCape starts true, so the cape is drawn unless the hook replaces it.
     */
    public static class PlayerRenderState extends HumanoidRenderState { public boolean isSpectator, showCape = true; public PlayerSkin skin = new PlayerSkin(); }
    public static class PlayerSkin { public Object capeTexture() { return null; } public Object cape() { return null; } }
    public static class EquipmentClientInfo { public static class LayerType { public static final LayerType WINGS = new LayerType(), HUMANOID = new LayerType(); } }
    public static class ModelPart { public void translateAndRotate(PoseStack pose) { } }
    public static class HumanoidModel {
        /**
         * Every part is one shared ModelPart, so any part translates the pose in the same way.
         */
        public ModelPart head = new ModelPart(), body = head, leftArm = head, rightArm = head, leftLeg = head, rightLeg = head;
    }
    public static class RenderLayer { public RenderLayer(Object parent) { } public Object getParentModel() { return new HumanoidModel(); } }
    public static class CapeLayer extends RenderLayer {
        public boolean vanilla;
        public CapeLayer() { super(null); }
        public boolean hasLayer(ItemStack stack, EquipmentClientInfo.LayerType type) { return false; }
        /**
         * Sets vanilla only when this body runs. A hook that draws the kept cape in its place
         * leaves the flag false.
         */
        public void render(PoseStack pose, MultiBufferSource buffers, int light, PlayerRenderState state, float yaw, float pitch) { vanilla = true; }
    }
    public static class LivingEntityRenderer { public List<Object> layers = new ArrayList<>(); public boolean addLayer(RenderLayer layer) { return true; } }
    public static class AvatarRenderer extends LivingEntityRenderer { }
    public static class EntityRenderer { public void extractRenderState(Entity entity, EntityRenderState state, float tick) { } }
    public static class Axis { public static final Axis XP = new Axis(), YP = XP; public Object rotationDegrees(float degrees) { return null; } }
    public static class PoseStack {
        public void pushPose() { }
        public void popPose() { }
        public Object last() { return null; }
        public void translate(float x, float y, float z) { }
        public void scale(float x, float y, float z) { }
        public void mulPose(Object rotation) { }
    }
    public static class ItemStackRenderState { public boolean isEmpty() { return false; } }
    public static class RenderType {
        public static RenderType entityTranslucent(Object texture) { return new RenderType(); }
        public static RenderType entityCutoutNoCull(Object texture) { return new RenderType(); }
    }
    public static class OverlayTexture { public static final int NO_OVERLAY = 10; }
    /**
     * One consumer serves every render type, so its vertex count is the total of everything drawn
     * into this source.
     */
    public static class MultiBufferSource { public final VertexConsumer consumer = new VertexConsumer(); public VertexConsumer getBuffer(RenderType type) { return consumer; } }
    public static class SubmitNodeCollector {
        public final List<CustomGeometryRenderer> custom = new ArrayList<>();
        /**
         * Keeps the renderer without running it. The shield test runs it later with its own
         * consumer to count vertices.
         */
        public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) { custom.add(renderer); }
        public interface CustomGeometryRenderer { void render(Object pose, VertexConsumer consumer); }
    }
    public static class ItemInHandLayer { }
    public static class ItemInHandRenderer {
        public boolean vanilla;
        /**
         * Set only when the game's arm-and-item submission body runs.
         */
        public void submitArmWithItem(AbstractClientPlayer player, float tick, float pitch, InteractionHand hand, float swing,
                ItemStack stack, float equip, PoseStack pose, SubmitNodeCollector collector, int light) { vanilla = true; }
    }

    private static final NameResolver NAMES = TestGame.names(Map.of(
            "net/minecraft/client/renderer/entity/state/AvatarRenderState", PlayerRenderState.class,
            "net/minecraft/client/renderer/rendertype/RenderTypes", RenderType.class,
            "net/minecraft/client/renderer/OrderedSubmitNodeCollector", SubmitNodeCollector.class,
            "org/joml/Quaternionf", "java/lang/Object", "org/joml/Quaternionfc", "java/lang/Object"), WearableRuntimeTest.class);

    /**
     * Every image the runtime uploads, so the shield test can check that the plate's image was
     * uploaded.
     */
    private final List<BufferedImage> uploads = new ArrayList<>();
    private final TextureStore textures = new TextureStore() {
        @Override public Object upload(BufferedImage pixels) { uploads.add(pixels); return new Object(); }
        @Override public void retire(Object handle) { }
    };
    /**
     * Returned by the local-player supplier passed to open. It is the same object passed to the
     * extraction and arm calls.
     */
    private final AbstractClientPlayer player = new AbstractClientPlayer();
    private WearableRuntime runtime;
    private ModernHookInstaller hooks;

    /**
     * The runtime adds its hook specs to the list during open, so the installer has to be built
     * from the list afterwards.
     */
    private void open(String release) throws Exception {
        var host = TestGame.host(release, Minecraft.class);
        var specs = new ArrayList<HookSpec>();
        runtime = WearableRuntime.open(host, NAMES, () -> player, textures, specs);
        hooks = new ModernHookInstaller(host, NAMES, specs);
        hooks.install(null);
    }

    @AfterEach
    void close() throws Exception {
        hooks.restore();
        runtime.close();
    }

    @Test
    void olderRendererDrawsTheKeptCapeIntoTheBufferSource(@TempDir Path game) throws Exception {
        // The cape file goes under neutron/capes in the game directory, and custom:red.png names
        // it there.
        Files.createDirectories(game.resolve("neutron/capes"));
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", game.resolve("neutron/capes/red.png").toFile());
        Minecraft.INSTANCE.gameDirectory = game.toFile();
        open("1.21.4");
        runtime.outfits(avatar -> Map.of("cape", "custom:red.png"));
        assertTrue(runtime.available(hooks));
        var state = new PlayerRenderState();
        // Extracting with the local player marks this state, so its later render draws the kept
        // cape.
        new EntityRenderer().extractRenderState(player, state, 0F);
        var layer = new CapeLayer();
        var buffers = new MultiBufferSource();
        layer.render(new PoseStack(), buffers, 0xF000F0, state, 0F, 0F);
        assertFalse(layer.vanilla);
        // The cape's six faces, four vertices each.
        assertEquals(24, buffers.consumer.vertices);
        // A state the extraction did not see keeps the game's cape.
        layer.render(new PoseStack(), buffers, 0xF000F0, new PlayerRenderState(), 0F, 0F);
        // A new state the extraction never saw falls back to the game's render, which sets the
        // flag.
        assertTrue(layer.vanilla);
    }

    @Test
    void blockingShieldDrawsTheArmMeshThroughTheAvatarLayer() throws Exception {
        open("26.2");
        var image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        runtime.outfits(avatar -> Map.of("shield", "shield/oak"));
        // Only an outfit with a shield key yields geometry: the single Plate carrying this image.
        runtime.setMeshes(outfit -> outfit.containsKey("shield") ? List.of(new Plate(image)) : List.of());
        assertTrue(hooks.active("shield-first-person"));
        player.shield.item = Items.SHIELD;
        var hand = new ItemInHandRenderer();
        var collector = new SubmitNodeCollector();
        // Off hand with the main arm right: the left arm blocks, where the plate is worn.
        hand.submitArmWithItem(player, 0F, 0F, InteractionHand.OFF_HAND, 0F, player.shield, 0F, new PoseStack(), collector, 15);
        assertFalse(hand.vanilla);
        assertEquals(1, collector.custom.size());
        // The plate's own image has to be uploaded to get a texture handle for drawing.
        assertTrue(uploads.contains(image));
        var consumer = new VertexConsumer();
        collector.custom.get(0).render(new Object(), consumer);
        // Running the recorded renderer emits the plate's four vertices.
        assertEquals(4, consumer.vertices);
    }

    /** A held shield: one textured quad on the left arm, in its own image. */
    private record Plate(BufferedImage localImage) implements CosmeticGeometry {
        @Override public Part part() { return Part.LEFT_ARM; }
        @Override public float offsetX() { return 0F; }
        @Override public float offsetY() { return 0F; }
        @Override public float offsetZ() { return 0F; }
        @Override public float yawDegrees() { return 0F; }
        @Override public String texture() { return null; }
        @Override public int vertices() { return 4; }
        @Override public void emit(VertexSink sink) {
            // Integer division happens before the float multiply, so corners 0 to 3 sit at (0,0),
            // (0,11), (6,0) and (6,11). Their UVs are (0,0), (0,1), (1,0) and (1,1), and every
            // normal points along negative z.
            for (int corner = 0; corner < 4; corner++) sink.vertex(corner / 2 * 6F, corner % 2 * 11F, 0F, 0F, 0F, -1F, corner / 2, corner % 2, 0xFFFFFF, true);
        }
    }
}

/*
 * The 26.2 block selection on a level renderer of the test's own that submits the outline of the
 * block under the crosshair to a collector: a renderer with a fill colour has the outline
 * submitted in its colour and width at the block's offset from the camera and the block's six
 * faces filled with debug quads, and the game's own outline is skipped; without a renderer the
 * game submits its outline.
 */
package neutron.adapter.common.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import neutron.adapter.common.TestGame;
import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.port.BlockSelectionAccess;

class BlockSelectionTest {
    public enum Axis { X, Y, Z }

    public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }

    public interface FaceConsumer { void consume(Direction side, int x, int y, int z); }

    /** A shape's voxel grid of one full cell. */
    public static class Grid {
        public void forAllFaces(FaceConsumer out) {
            // Reports a single cell at the origin once for each of the six directions, so the fill
            // has six faces.
            for (Direction side : Direction.values()) out.consume(side, 0, 0, 0);
        }
    }

    public static class Shape {
        public final Grid shape = new Grid();
        /**
         * Returns the index itself, so cell 0 spans 0 to 1 on each axis and the fill's corners
         * form a unit cube.
         */
        public double get(Axis axis, int index) { return index; }
        public boolean isEmpty() { return false; }
        public double min(Axis axis) { return 0; }
        public double max(Axis axis) { return 1; }
    }

    /**
     * With the block at (2, 3, 4), this camera position puts the block at an offset of (1.5, 2,
     * 3.5).
     */
    public static class Vec3 { public final double x = 0.5, y = 1, z = 0.5; }

    public static class BlockPos {
        public int getX() { return 2; }
        public int getY() { return 3; }
        public int getZ() { return 4; }
    }

    public static class Camera { public final Vec3 pos = new Vec3(); }

    public static class LevelState {
        public final Camera cameraRenderState = new Camera();
        public final OutlineState outline = new OutlineState();
    }

    public static class OutlineState {
        public Shape shape() { return new Shape(); }
        public BlockPos pos() { return new BlockPos(); }
        public boolean isTranslucent() { return false; }
    }

    public static class Constants { public static boolean DEBUG_SHAPES; }

    public record RenderType(String name) { }

    public static class RenderTypes {
        public static RenderType debugQuads() { return new RenderType("quads"); }
        public static RenderType lines() { return new RenderType("lines"); }
    }

    public static class Pose { }

    /** Keeps the translation and the scale of its top pose. */
    public static class PoseStack {
        private final ArrayDeque<double[]> saved = new ArrayDeque<>();
        public double[] top = {0, 0, 0, 1};
        public void pushPose() { saved.push(top.clone()); }
        public void popPose() { top = saved.pop(); }
        public void scale(float x, float y, float z) { top[3] *= x; }
        public void translate(double x, double y, double z) {
            for (int i = 0; i < 3; i++) top[i] += new double[] {x, y, z}[i] * top[3];
        }
        String where() { return String.format("%.3f %.3f %.3f", top[0], top[1], top[2]); }
    }

    public static class Consumer {
        /**
         * Vertices are stored as strings, so the collector can count the total and the distinct
         * corners. Colours go into a set, so a single fill colour shows as one entry.
         */
        final List<String> vertices = new ArrayList<>();
        final HashSet<String> colors = new HashSet<>();
        public Consumer addVertex(Pose pose, float x, float y, float z) { vertices.add(x + " " + y + " " + z); return this; }
        public Consumer setColor(int color) { colors.add(Integer.toHexString(color)); return this; }
    }

    public interface Geometry { void render(Pose pose, Consumer consumer); }

    public static class Collector {
        public final List<String> submitted = new ArrayList<>();

        public void submitShapeOutline(PoseStack pose, Shape shape, RenderType type, int color, float width,
                boolean translucent) {
            submitted.add(type.name() + " " + Integer.toHexString(color) + " " + width + " at " + pose.where());
        }

        /**
         * Runs the geometry at once with a fresh Pose, and records the type, the distinct and
         * total corner counts, the colours and where the pose stands.
         */
        public void submitCustomGeometry(PoseStack pose, RenderType type, Geometry geometry) {
            var consumer = new Consumer();
            geometry.render(new Pose(), consumer);
            submitted.add(type.name() + " " + new HashSet<>(consumer.vertices).size() + " corners of "
                    + consumer.vertices.size() + " in " + consumer.colors + " at " + pose.where());
        }
    }

    public static class LevelRenderer {
        public void submitBlockOutline(PoseStack pose, Collector collector, LevelState state) {
            // The game's call passes the lines type, colour 0x66000000, width 1 and no
            // translucency into submitHitOutline.
            submitHitOutline(pose, collector, RenderTypes.lines(), state.outline, 0x66000000, 1F, false);
        }

        public void submitHitOutline(PoseStack pose, Collector collector, RenderType type, OutlineState state,
                int color, float width, boolean translucent) {
            // Records only that the game's outline ran. Its presence in the list means no hook
            // replaced this call.
            collector.submitted.add("game " + type.name());
        }
    }

    @Test
    void fillAndOutlineAreDrawnInTheCallersStyle() throws Exception {
        String r = "net/minecraft/client/renderer/", shapes = "net/minecraft/world/phys/shapes/";
        String vertex = "com/mojang/blaze3d/vertex/";
        var names = TestGame.names(Map.ofEntries(Map.entry(r + "LevelRenderer", LevelRenderer.class),
                Map.entry(r + "state/level/LevelRenderState", LevelState.class),
                Map.entry(r + "state/level/CameraRenderState", Camera.class),
                Map.entry(r + "state/level/BlockOutlineRenderState", OutlineState.class),
                Map.entry("net/minecraft/world/phys/Vec3", Vec3.class), Map.entry("net/minecraft/core/Vec3i", BlockPos.class),
                Map.entry("net/minecraft/core/BlockPos", BlockPos.class), Map.entry("net/minecraft/core/Direction$Axis", Axis.class),
                Map.entry("net/minecraft/core/Direction", Direction.class), Map.entry(shapes + "VoxelShape", Shape.class),
                Map.entry(shapes + "DiscreteVoxelShape", Grid.class),
                Map.entry(shapes + "DiscreteVoxelShape$IntFaceConsumer", FaceConsumer.class),
                Map.entry("net/minecraft/SharedConstants", Constants.class),
                Map.entry(r + "OrderedSubmitNodeCollector", Collector.class), Map.entry(r + "SubmitNodeCollector", Collector.class),
                Map.entry(r + "SubmitNodeCollector$CustomGeometryRenderer", Geometry.class),
                Map.entry(vertex + "PoseStack", PoseStack.class), Map.entry(vertex + "PoseStack$Pose", Pose.class),
                Map.entry(vertex + "VertexConsumer", Consumer.class), Map.entry(r + "rendertype/RenderType", RenderType.class),
                Map.entry(r + "rendertype/RenderTypes", RenderTypes.class)));
        var host = TestGame.host("26.2", LevelRenderer.class);
        var specs = new ArrayList<HookSpec>();
        // Binding adds the selection's hook specs to the list, so the installer is created after
        // the bind.
        var selection = ModernSelection.bind(host, new MemberBindings(host, names), specs);
        var installer = new ModernHookInstaller(host, names, specs);
        installer.install(null);
        try {
            assertTrue(installer.active(SelectionPatch.ID), installer.unavailableReason(SelectionPatch.ID));
            // Red outline, width 3 and a half-transparent green fill, each one returned whatever
            // the game's value is.
            selection.setRenderer(new BlockSelectionAccess.Renderer() {
                public int color(int vanilla) { return 0xFFFF0000; }
                public float width(float vanilla) { return 3; }
                public int fill() { return 0x8000FF00; }
            });
            var collector = new Collector();
            new LevelRenderer().submitBlockOutline(new PoseStack(), collector, new LevelState());
            // Clearing the renderer sends the second outline to the game's own submission, which
            // is the final "game lines" entry.
            selection.setRenderer(null);
            new LevelRenderer().submitBlockOutline(new PoseStack(), collector, new LevelState());
            // The outline keeps the game's lines type but takes the renderer's colour and width at
            // the block offset (1.5, 2, 3.5). The fill is six faces of four vertices, 24 in all,
            // over the cube's 8 corners in the fill colour. It sits slightly short of the
            // outline's offset on each axis.
            assertEquals(List.of("lines ffff0000 3.0 at 1.500 2.000 3.500",
                    "quads 8 corners of 24 in [8000ff00] at 1.499 1.999 3.499", "game lines"), collector.submitted);
        } finally {
            installer.restore();
        }
    }
}

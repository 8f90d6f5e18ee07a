/*
 * Stand-in of the game's level renderer. renderLevel draws a frame of the level: with the frame's
 * gizmo collection open (collectPerFrameGizmos) it extracts the camera, entities and block outline,
 * submits each entity through its renderer, placed relative to the camera, and the block outline
 * (submitBlockOutline hands the outline state to submitHitOutline once, in black at 40% and 2.5
 * wide, the call the block selection hook gates), lays out the name tags and draws the
 * submissions into the frame's buffers; then finalizeGizmoCollection takes the gizmos collected
 * (the entry the world overlay hook draws at). What the last frame drew is kept for reading: its
 * gizmos, its collection, its buffers and its name tags. getLightColor packs the light a block is
 * drawn with, the block's own emission when it is brighter than the light the getter gives; it
 * returns at once for a fully bright block, with the emission when that wins, else the getter's
 * light (the three returns the dynamic light hook follows). 26.1 extracts the entities in the
 * level renderer (extractVisibleEntities, extractEntity), marks the level for rebuilding here
 * (allChanged), draws the name tags through renderTranslucent and the block outline into the
 * frame's buffers (renderBlockOutline). hasRenderedAllSections says whether no section in view
 * waits to be built.
 */
package net.minecraft.client.renderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.feature.NameTagFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmo;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Stand-in: renders the level. */
public class LevelRenderer {
    private static final boolean RELEASE_26_1 = Minecraft.RELEASE.equals("26.1");
    /** Sky light 15 and block light 15, packed. */
    public static final int FULL_BRIGHT = 0xF000F0;

    public static int getLightColor(BrightnessGetter brightness, BlockAndTintGetter level, BlockState state, BlockPos pos) {
        int emission = state.getLightEmission();
        if (emission >= 15) return FULL_BRIGHT;
        int packed = brightness.packedBrightness(level, pos);
        if (emission > (packed >> 4 & 15)) return packed & 0xFFFF0000 | emission << 4;
        return packed;
    }

    /** Stand-in: gives the packed sky and block light at a position. */
    @FunctionalInterface
    public interface BrightnessGetter {
        int packedBrightness(BlockAndTintGetter level, BlockPos pos);
    }

    private final Minecraft minecraft;
    private final LevelRenderState levelRenderState = new LevelRenderState();
    private final NameTagFeatureRenderer nameTagFeatureRenderer = new NameTagFeatureRenderer();
    private final List<Gizmo> collecting = new CopyOnWriteArrayList<>();
    private volatile List<Gizmo> gizmos = List.of();
    private volatile SubmitNodeCollection submitted = new SubmitNodeCollection();
    private volatile List<Font.PreparedText> nameTags = List.of();
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();
    private volatile MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        gameRenderer = minecraft.gameRenderer;
    }

    /** 26.3, 26.4: the game renderer, asked whether transparency is drawn the improved way. */
    private final GameRenderer gameRenderer;

    public void renderLevel(Camera camera, DeltaTracker deltaTracker) {
        LevelExtractor extractor = minecraft.levelExtractor;
        try (Gizmos.TemporaryCollection collection = collectPerFrameGizmos()) {
            levelRenderState.cameraRenderState.pos = camera.position();
            if (RELEASE_26_1) {
                extractVisibleEntities(camera, new Frustum(), deltaTracker, levelRenderState);
            } else {
                extractor.extractVisibleEntities(camera, new Frustum(), deltaTracker, levelRenderState);
            }
            extractor.extractBlockOutline(camera, levelRenderState);
            SubmitNodeCollection nodes = new SubmitNodeCollection();
            PoseStack pose = new PoseStack();
            Vec3 cam = levelRenderState.cameraRenderState.pos;
            for (int i = 0; i < levelRenderState.entityRenderStates.size(); i++) {
                EntityRenderState state = levelRenderState.entityRenderStates.get(i);
                EntityRenderer<Entity, EntityRenderState> renderer = minecraft.getEntityRenderDispatcher()
                        .getRenderer(levelRenderState.entities.get(i));
                pose.pushPose();
                pose.translate(state.x - cam.x, state.y - cam.y, state.z - cam.z);
                renderer.submit(state, pose, nodes, levelRenderState.cameraRenderState);
                pose.popPose();
            }
            if (!RELEASE_26_1) submitBlockOutline(pose, nodes, levelRenderState);
            nameTags = nameTagFeatureRenderer.render(nodes, minecraft.font);
            MultiBufferSource.BufferSource frame = new MultiBufferSource.BufferSource();
            featureRenderDispatcher.renderAllFeatures(nodes, frame);
            if (RELEASE_26_1) {
                nameTagFeatureRenderer.renderTranslucent(nodes, frame, minecraft.font);
                renderBlockOutline(frame, pose, false, levelRenderState);
            }
            submitted = nodes;
            buffers = frame;
        }
        finalizeGizmoCollection();
    }

    public Gizmos.TemporaryCollection collectPerFrameGizmos() {
        return Gizmos.withCollector(collecting::add);
    }

    public void finalizeGizmoCollection() {
        gizmos = List.copyOf(collecting);
        collecting.clear();
    }

    private void submitBlockOutline(PoseStack pose, SubmitNodeCollector collector, LevelRenderState state) {
        BlockOutlineRenderState outline = state.blockOutlineRenderState;
        if (outline == null) return;
        submitHitOutline(pose, collector, RenderTypes.lines(), outline, 0x66000000, 2.5F, outline.isTranslucent());
    }

    private void submitHitOutline(PoseStack pose, SubmitNodeCollector collector, RenderType type,
            BlockOutlineRenderState outline, int color, float width, boolean translucent) {
        BlockPos pos = outline.pos();
        Vec3 camera = levelRenderState.cameraRenderState.pos;
        pose.pushPose();
        pose.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
        collector.submitShapeOutline(pose, outline.shape(), type, color, width, translucent);
        pose.popPose();
    }

    // 26.1: the level renderer extracts the entities itself, marks the level for rebuilding and
    // draws the block outline into the frame's buffers (renderBlockOutline hands the outline state
    // to renderHitOutline once, in black at 40% and 2.5 wide, the call the block selection hook
    // gates; renderHitOutline draws the shape's edges through ShapeRenderer).
    public void extractVisibleEntities(Camera camera, Frustum frustum, DeltaTracker deltaTracker, LevelRenderState state) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        state.entities.clear();
        state.entityRenderStates.clear();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity != camera.entity() || camera.isDetached()) {
                state.entities.add(entity);
                state.entityRenderStates.add(extractEntity(entity, partialTick));
            }
        }
    }

    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        return minecraft.levelExtractor.extractEntity(entity, partialTick);
    }

    public void allChanged() {
        minecraft.levelExtractor.allChanged();
    }

    public void renderBlockOutline(MultiBufferSource.BufferSource buffers, PoseStack pose, boolean translucent,
            LevelRenderState state) {
        BlockOutlineRenderState outline = state.blockOutlineRenderState;
        if (outline == null) return;
        Vec3 camera = state.cameraRenderState.pos;
        renderHitOutline(pose, buffers.getBuffer(RenderTypes.lines()), camera.x, camera.y, camera.z, outline,
                0x66000000, 2.5F);
    }

    private void renderHitOutline(PoseStack pose, VertexConsumer consumer, double cameraX, double cameraY,
            double cameraZ, BlockOutlineRenderState outline, int color, float width) {
        BlockPos pos = outline.pos();
        ShapeRenderer.renderShape(pose, consumer, outline.shape(), pos.getX() - cameraX, pos.getY() - cameraY,
                pos.getZ() - cameraZ, color, width);
    }

    /** The gizmos the last frame drew. */
    /** Sections in view not built yet: the stand-in builds none itself; a test sets them. */
    public volatile int sectionsToBuild;

    public boolean hasRenderedAllSections() {
        return sectionsToBuild == 0;
    }

    public List<Gizmo> gizmos() {
        return gizmos;
    }

    /** What the last frame submitted. */
    public SubmitNodeCollection submitted() {
        return submitted;
    }

    /** The buffers the last frame drew its submissions into, by render type. */
    public MultiBufferSource.BufferSource buffers() {
        return buffers;
    }

    /** The name tags the last frame drew. */
    public List<Font.PreparedText> nameTags() {
        return nameTags;
    }
}

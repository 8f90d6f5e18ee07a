/*
 * Stand-in of the game's renderer: the main camera, the main render target (resize makes it anew
 * at the window's size), the post chain and the GUI renderer with its render state. tick ticks the camera's eye height and field of view
 * modifier; update updates the camera for a frame; render builds the frame's view rotation, tilted
 * by bobHurt while the local player is hurt (the tilt, hurt amount times 14 times the damage tilt
 * strength option, is the multiplication the damage tilt hook follows), and keeps it for reading;
 * then it draws the world (the target cleared to black or the colour a test sets, then, in a
 * level, renderLevel updates the camera and has the level renderer draw the level), runs the post
 * chain (26.3, 26.4: in applyPostEffects), pops the profiler section (the point the world frame
 * hook follows), draws the GUI (on 26.1 with the frame's uniforms, then ends the GUI frame) and resets its state for the next frame. 26.1 names the
 * camera getMainCamera and updates it with update(DeltaTracker, boolean). It holds the overlay texture entities are tinted with; extractOptions reads the view
 * bobbing option into the frame's options (the option read the view bobbing hook follows; on 26.4
 * the options read it into the frame's OptionsRenderState).
 * projectPointToScreen projects a point in the world through the camera (its position, yaw, pitch
 * and vertical field of view, and the window's aspect) to the screen, x and y from -1 to 1 (y up)
 * and z the depth along the view.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.OptionsRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.profiling.Profiler;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

/** Stand-in: renders the world view. */
public class GameRenderer {
    private static final boolean RELEASE_26_1 = Minecraft.RELEASE.equals("26.1");
    /** 26.1: where the GUI's uniforms for the frame were written. */
    private static final GpuBufferSlice GUI_UNIFORMS = new GpuBufferSlice(0, 0);
    private final Minecraft minecraft;
    private final Camera mainCamera;
    private volatile Matrix4f viewRotation = new Matrix4f();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        mainCamera = new Camera(minecraft);
        mainRenderTarget = new TextureTarget("Main", minecraft.getWindow().getWidth(),
                minecraft.getWindow().getHeight(), true, GpuFormat.RGBA8);
        guiRenderer = new GuiRenderer(guiRenderState, mainRenderTarget, minecraft.getWindow());
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    /** 26.1's name of mainCamera. */
    public Camera getMainCamera() {
        return mainCamera;
    }

    /** The view rotation of the last frame rendered. */
    public Matrix4f viewRotation() {
        return viewRotation;
    }

    public void tick() {
        mainCamera.tick();
        mainCamera.tickFov();
    }

    public void update(DeltaTracker deltaTracker) {
        mainCamera.update(deltaTracker);
    }

    /** 26.1: updates the camera for a frame. */
    public void update(DeltaTracker deltaTracker, boolean renderLevel) {
        mainCamera.update(deltaTracker);
    }

    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        ProfilerFiller profiler = renderWorld(deltaTracker);
        postEffect.process(mainRenderTarget, resourceAllocator);
        profiler.pop();
        renderGui();
    }

    /** The colour the world is cleared to each frame: black unless a test sets it. */
    public volatile int clearColor = 0xFF000000;

    private ProfilerFiller renderWorld(DeltaTracker deltaTracker) {
        PoseStack pose = new PoseStack();
        bobHurt(pose, deltaTracker.getGameTimeDeltaPartialTick(false));
        viewRotation = pose.last().pose();
        ProfilerFiller profiler = Profiler.get();
        profiler.push("world");
        mainRenderTarget.clear(clearColor);
        if (minecraft.level != null && minecraft.player != null) renderLevel(deltaTracker);
        return profiler;
    }

    private void renderGui() {
        if (RELEASE_26_1) {
            guiRenderer.render(GUI_UNIFORMS);
            guiRenderer.endFrame();
        } else {
            guiRenderer.render();
        }
        guiRenderState.reset();
    }

    /** Whether transparency is drawn the improved way (26.3, 26.4); a test sets it. */
    public volatile boolean improvedTransparency;

    public boolean useImprovedTransparency() {
        return improvedTransparency;
    }

    /** 26.3, 26.4: the same, with the client's delta tracker, the post chain run in applyPostEffects. */
    public void render() {
        ProfilerFiller profiler = renderWorld(minecraft.getDeltaTracker());
        applyPostEffects();
        profiler.pop();
        renderGui();
    }

    public void applyPostEffects() {
        postEffect.process(mainRenderTarget, resourceAllocator);
    }

    private void bobHurt(PoseStack pose, float partialTick) {
        LocalPlayer player = minecraft.player;
        if (player == null || player.hurtTime <= 0) return;
        float hurt = (player.hurtTime - partialTick) / player.hurtDuration;
        double tilt = -hurt * 14.0 * minecraft.options.damageTiltStrength().get();
        pose.mulPose(Axis.ZP.rotationDegrees((float) tilt));
    }

    // World and entities: the level and the projection to the screen.
    public void renderLevel(DeltaTracker deltaTracker) {
        if (RELEASE_26_1) {
            update(deltaTracker, true);
        } else {
            update(deltaTracker);
        }
        minecraft.levelRenderer.renderLevel(mainCamera, deltaTracker);
    }

    public Vec3 projectPointToScreen(Vec3 point) {
        Vec3 eye = mainCamera.position();
        double dx = point.x - eye.x, dy = point.y - eye.y, dz = point.z - eye.z;
        double yaw = Math.toRadians(mainCamera.yRot()), pitch = Math.toRadians(mainCamera.xRot());
        double sinY = Math.sin(yaw), cosY = Math.cos(yaw), sinP = Math.sin(pitch), cosP = Math.cos(pitch);
        double depth = -sinY * cosP * dx - sinP * dy + cosY * cosP * dz;
        double right = -cosY * dx - sinY * dz;
        double up = -sinP * sinY * dx + cosP * dy + sinP * cosY * dz;
        double height = Math.tan(Math.toRadians(mainCamera.getFov()) / 2) * depth;
        double aspect = (double) minecraft.getWindow().getWidth() / minecraft.getWindow().getHeight();
        return new Vec3(right / (height * aspect), up / height, depth);
    }

    // Replay and motion blur: the main render target, the post chain and the GUI renderer.
    private final RenderTarget mainRenderTarget;
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final GuiRenderer guiRenderer;
    private final PostChain postEffect = new PostChain();
    private final GraphicsResourceAllocator resourceAllocator = GraphicsResourceAllocator.UNPOOLED;

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    /** Makes the main render target anew at this size, when it has another. */
    public void resize(int width, int height) {
        if (mainRenderTarget.width != width || mainRenderTarget.height != height) mainRenderTarget.createBuffers(width, height);
    }

    public GuiRenderState guiRenderState() {
        return guiRenderState;
    }

    // Visual render hooks: the overlay texture and the frame's view bobbing.
    private final OverlayTexture overlayTexture = new OverlayTexture();
    /** Whether the frame's view bobs, as extractOptions read it. */
    public volatile boolean bobView;

    public OverlayTexture overlayTexture() {
        return overlayTexture;
    }

    public void extractOptions() {
        if (Minecraft.RELEASE.equals("26.4")) {
            OptionsRenderState options = new OptionsRenderState();
            minecraft.options.extractRenderState(options);
            bobView = options.bobView;
        } else {
            bobView = minecraft.options.bobView().get();
        }
    }
}

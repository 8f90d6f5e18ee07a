/*
 * Turns the draw calls of one canvas into calls on the host graphics object taken from the frame.
 * Each batched primitive runs prepareClip, which flushes the pending batch when the clip or batch
 * key changes and sets a scissor cut down to the host's own scissor. It then pushes a pose whose
 * matrix maps the unit square onto the target rectangle, draws, and pops in a finally block. With
 * a caller pose, the caller's top matrix is captured once and multiplied into every push, and
 * incoming poses are made relative to rootPose so that transform isn't applied twice. finish must
 * run last.
 */
package neutron.adapter.mc1214.render;

import java.util.function.Consumer;
import java.util.function.Function;

import neutron.adapter.common.draw.DirectGuiShapes;
import neutron.core.render.UiFill;
import neutron.core.render.UiShadow;
import neutron.core.render.UiSubmission;

/** Records one GUI canvas into Mojang graphics. */
final class GuiDraw implements UiSubmission {
  /**
   * For textures made by upload, the function ignores its key and returns a fixed render type; for
   * other ids, blit builds one that maps the key through GUI_TEXTURED.
   */
  record Texture(Object id, Function<Object, Object> type) {}

  private final GuiBindings api;
  private final DirectGuiShapes shapes;
  private final Mc1214Renderer.GuiFrame frame;
  private final Object graphics;
  private final Object stack;
  private final Object callerMatrix;
  private final Pose rootPose;
  private final Clip full;
  /**
   * Holds the host scissor as x, y, width, height, in the order GL reports it, read on the first
   * clip change; captured makes sure it is read only once per instance.
   */
  private final int[] hostBox = new int[4];
  private Clip applied;
  /**
   * The batch key is the draw consumer, the FILL constant, a texture id, or null for analytic
   * shapes, and it is compared by identity.
   */
  private Object batch;
  private boolean captured;
  private boolean scissoring;

  /** Reads the caller pose when requested; the full clip covers the whole frame. */
  GuiDraw(GuiBindings api, Mc1214Renderer.GuiFrame frame, DirectGuiShapes shapes) {
    this.shapes = shapes;
    this.api = api;
    this.frame = frame;
    graphics = frame.graphics();
    stack = api.call(GuiMember.POSE, graphics);
    if (frame.callerPose()) {
      float[] columns = api.callerMatrix(stack);
      callerMatrix = api.matrix(columns);
      // Takes the first two rows of the column-major matrix: indexes 0, 4 and 12 are the x row
      // (scale, shear, translation), and 1, 5 and 13 are the y row.
      rootPose =
          Pose.fromGui(columns[0], columns[4], columns[12], columns[1], columns[5], columns[13], frame.scale());
    } else {
      callerMatrix = null;
      rootPose = UiSubmission.super.rootPose();
    }
    full = new Clip(0, 0, frame.pixelWidth(), frame.pixelHeight());
    applied = full;
  }

  @Override
  public Pose rootPose() {
    return rootPose;
  }

  private Pose localPose(Pose composed) {
    // Without a caller matrix, the root pose is the default, so the pose is used as given.
    return callerMatrix == null ? composed : composed.relativeTo(rootPose);
  }

  /** Column-major matrix that maps the unit square onto the posed rectangle in GUI units. */
  static float[] columns(Pose pose, float x, float y, float w, float h, double guiScale) {
    return new float[] {
      (float) (pose.xx() * w / guiScale), (float) (pose.yx() * w / guiScale), 0f, 0f,
      (float) (pose.xy() * h / guiScale), (float) (pose.yy() * h / guiScale), 0f, 0f,
      0f, 0f, 1f, 0f,
      (float) ((pose.xx() * x + pose.xy() * y + pose.dx()) / guiScale),
      (float) ((pose.yx() * x + pose.yy() * y + pose.dy()) / guiScale),
      0f, 1f
    };
  }

  /** Flushes if the clip or batch type changed, then applies the clip within the host scissor. */
  private void prepareClip(Clip clip, Object type) {
    // The flush runs before the scissor changes, so queued geometry is drawn under the clip it was
    // recorded with.
    if (!applied.equals(clip) || batch != type) flush();
    if (!applied.equals(clip)) {
      if (!captured) {
        scissoring = api.hostScissor(hostBox);
        captured = true;
      }
      // Returning to the full clip puts the host state back, rather than scissoring to the whole
      // frame.
      if (clip.equals(full)) restoreClip();
      else {
        int left = clip.left(), right = clip.right();
        // GL scissor y counts up from the bottom; with pixelHeight 480 and a clip from top 100 to
        // bottom 200, this gives bottom 280 and top 380.
        int bottom = frame.pixelHeight() - clip.bottom(), top = frame.pixelHeight() - clip.top();
        if (scissoring) {
          left = Math.max(left, hostBox[0]);
          bottom = Math.max(bottom, hostBox[1]);
          right = Math.min(right, hostBox[0] + hostBox[2]);
          // Intersects with the host box; if nothing is left, the width and height below clamp to
          // zero instead of going negative.
          top = Math.min(top, hostBox[1] + hostBox[3]);
        }
        api.call(
            GuiMember.CLIP,
            left,
            bottom,
            Math.max(0, right - left),
            Math.max(0, top - bottom));
      }
      applied = clip;
    }
    // The key is recorded even when nothing was flushed, so the next primitive of the same kind
    // keeps batching.
    batch = type;
  }

  /** Prepares the clip and pushes the local pose; the caller pops it. */
  private void prepare(Pose pose, Clip clip, Object type, float x, float y, float w, float h) {
    prepareClip(clip, type);
    var matrix = api.matrix(columns(localPose(pose), x, y, w, h, frame.scale()));
    api.call(GuiMember.PUSH, stack);
    // If a call fails after the push, the pop happens here, because the caller's finally block has
    // not been entered yet.
    try {
      api.call(GuiMember.IDENTITY, stack);
      // Order matters: identity, then the caller matrix, then the local matrix, so the result is
      // caller × local.
      if (callerMatrix != null) api.call(GuiMember.MULTIPLY, stack, callerMatrix);
      api.call(GuiMember.MULTIPLY, stack, matrix);
    } catch (RuntimeException | Error e) {
      api.call(GuiMember.POP, stack);
      throw e;
    }
  }

  public void nativeGui(Pose pose, Clip clip, float x, float y, Consumer<Object> draw) {
    // A width and height of 1 leave only the pose and the translation; the consumer itself is the
    // batch key, so a different consumer flushes the previous batch.
    prepare(pose, clip, draw, x, y, 1f, 1f);
    try {
      draw.accept(graphics);
    } finally {
      api.call(GuiMember.POP, stack);
    }
  }

  public void fill(Pose pose, Clip clip, float x, float y, float w, float h, int argb) {
    // A negative determinant means the pose mirrors; rebuilding the same area from its far edge
    // with a negative width negates column 0, so the pushed matrix has a positive determinant.
    // Example: xx=-1, yy=1, x=10, w=5 becomes x=15, w=-5.
    if (pose.xx() * pose.yy() < pose.xy() * pose.yx()) {
      x += w;
      w = -w;
    }
    prepare(pose, clip, GuiMember.FILL, x, y, w, h);
    try {
      // Fills the unit square; the pushed matrix scales it to the rectangle.
      api.call(GuiMember.FILL, graphics, 0, 0, 1, 1, argb);
    } finally {
      api.call(GuiMember.POP, stack);
    }
  }

  public boolean analyticFill(Pose pose, Clip clip, UiFill fill) {
    // A null key flushes any pending batch before the shapes draw directly, and the next batched
    // primitive flushes again.
    prepareClip(clip, null);
    return shapes.fill(localPose(pose), frame.scale(), callerMatrix, fill);
  }

  public boolean analyticShadow(Pose pose, Clip clip, UiShadow shadow) {
    prepareClip(clip, null);
    return shapes.shadow(localPose(pose), frame.scale(), callerMatrix, shadow);
  }

  public void blit(
      Pose pose,
      Clip clip,
      Object id,
      int tw,
      int th,
      int u,
      int v,
      int sw,
      int sh,
      float x,
      float y,
      float w,
      float h,
      int tint) {
    // The batch key below is the id as passed in, not this wrapper.
    Texture texture = id instanceof Texture owned
        ? owned
        : new Texture(id, key -> api.call(GuiMember.GUI_TEXTURED, key));
    prepare(pose, clip, id, x, y, w, h);
    try {
      // Draws a 1×1 quad that samples the sw×sh region at (u,v) of a tw×th texture, and the pushed
      // matrix stretches it over the rectangle.
      api.call(
          GuiMember.BLIT,
          graphics,
          texture.type(),
          texture.id(),
          0,
          0,
          (float) u,
          (float) v,
          1,
          1,
          sw,
          sh,
          tw,
          th,
          tint);
    } finally {
      api.call(GuiMember.POP, stack);
    }
  }

  public void flush() {
    api.call(GuiMember.FLUSH, graphics);
    // With no key left, the next primitive of any kind flushes first.
    batch = null;
  }

  /** Puts host clip back exactly, including the no-scissor case. */
  private void restoreClip() {
    // Runs only after prepareClip has captured hostBox, because applied differs from full only
    // after a clip change. When the host had no scissor, UNCLIP then turns the test off again.
    api.call(GuiMember.CLIP, hostBox[0], hostBox[1], hostBox[2], hostBox[3]);
    if (!scissoring) api.call(GuiMember.UNCLIP);
  }

  void finish() {
    try {
      if (batch != null) flush();
    } finally {
      // In finally, so the host scissor comes back even if the last flush throws.
      if (!applied.equals(full)) {
        restoreClip();
        applied = full;
      }
    }
  }
}

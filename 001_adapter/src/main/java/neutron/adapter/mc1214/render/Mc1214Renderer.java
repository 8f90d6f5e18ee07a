/*
 * Connects the shared ModernRenderBackend to the host GUI. A frame holds the host graphics object
 * weakly, together with window size, GUI scale and partial ticks. The backend's factory accepts
 * only the pending frame and creates the GuiDraw for the canvas; end finishes that draw, then ends
 * the backend canvas. The pending, current and draw fields allow one frame and one canvas at a
 * time, and withFrame clears them even when the callback throws. The inner Textures class uploads
 * images into the host texture manager under ids unique to each instance, and builds a render type
 * for each image.
 */
package neutron.adapter.mc1214.render;

import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.cosmetics.WearableRuntime;
import neutron.adapter.common.draw.DirectGuiShapes;
import neutron.adapter.common.draw.ModernGameText;
import neutron.adapter.common.draw.ModernRenderBackend;
import neutron.adapter.mc1214.game.Mc1214Game;
import neutron.core.render.TextureStore;
import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.RenderBackend;

/** Mojang GUI renderer over the shared modern render backend. */
public final class Mc1214Renderer implements RenderBackend {
  /**
   * The weak reference keeps a retained frame from keeping the graphics object alive; once it has
   * been collected, graphics() throws with "expired graphics".
   */
  record GuiFrame(
      WeakReference<Object> borrowed,
      int pixelWidth,
      int pixelHeight,
      int guiWidth,
      int guiHeight,
      double scale,
      float partialTicks,
      boolean callerPose)
      implements Frame {
    Object graphics() {
      return Objects.requireNonNull(borrowed.get(), "expired graphics");
    }
  }

  private final Runnable onClose;
  private final Mc1214Game game;
  private final GuiBindings api;
  private final DirectGuiShapes shapes;
  private final ModernRenderBackend backend;
  private final TextureStore textures;
  private GuiDraw draw;
  private Canvas current;
  /**
   * The last frame issued; the backend's factory accepts only this instance, so frames from
   * earlier calls or from other renderers are rejected.
   */
  private GuiFrame pending;

  public Mc1214Renderer(Host host, NameResolver names, Mc1214Game game)
      throws ReflectiveOperationException {
    this(host, names, game, () -> {});
  }

  public Mc1214Renderer(Host host, NameResolver names, Mc1214Game game, Runnable onClose)
      throws ReflectiveOperationException {
    this.onClose = onClose;
    this.game = game;
    this.api = new GuiBindings(host, names);
    this.shapes = new DirectGuiShapes(host.clientClass().getClassLoader());
    // The texture manager is fetched once, here, and every upload, register and release goes
    // through it.
    Object manager = api.call(GuiMember.MANAGER, game.minecraft());
    this.textures = new Textures(manager);
    this.backend =
        new ModernRenderBackend(
            game.assets(),
            textures,
            frame -> {
              // Identity check: an equal record from another frame call still counts as foreign.
              if (!(frame instanceof GuiFrame gui) || pending != frame) {
                throw new IllegalArgumentException("foreign frame");
              }
              // Kept for end and for retire, which flushes before a texture is released.
              return draw = new GuiDraw(api, gui, shapes);
            },
            () -> ModernGameText.bind(new MemberBindings(host, names), game.minecraft(), host.releaseId()));
  }

  public Frame frame(Object graphics, float partialTicks) {
    return frame(graphics, partialTicks, false);
  }

  private Frame frame(Object graphics, float partialTicks, boolean callerPose) {
    // begin sets current, so asking for a frame while a canvas is open fails here, before pending
    // is overwritten.
    if (current != null) throw new IllegalStateException("Nested GUI draw");
    Mc1214Game.Size size = game.size();
    return pending =
        new GuiFrame(new WeakReference<>(Objects.requireNonNull(graphics)), size.width(), size.height(), size.guiWidth(), size.guiHeight(), game.guiScale(), partialTicks, callerPose);
  }

  /** Runs the callback with a fresh frame and ends any canvas it left open. */
  public void withFrame(Object graphics, float partialTicks, Consumer<Frame> callback) {
    withFrame(graphics, partialTicks, callback, false);
  }

  /** Composes drawing inside the caller's current pose. */
  public void withCallerPose(Object graphics, float partialTicks, Consumer<Frame> callback) {
    withFrame(graphics, partialTicks, callback, true);
  }

  private void withFrame(Object graphics, float partialTicks, Consumer<Frame> callback, boolean callerPose) {
    Frame frame = frame(graphics, partialTicks, callerPose);
    try {
      callback.accept(frame);
    } finally {
      try {
        // Ends any canvas the callback left open; the nested finally clears pending even if end
        // throws.
        if (current != null) end(current);
      } finally {
        pending = null;
      }
    }
  }

  @Override
  public Canvas begin(Frame frame) {
    return current = backend.begin(frame);
  }

  @Override
  public void end(Canvas canvas) {
    // Rejects an end without an open canvas, and an end for any canvas other than the one begin
    // returned.
    if (current == null || current != canvas) {
      throw new IllegalArgumentException("expected current canvas");
    }
    try {
      // finish flushes and puts back the host scissor first; the finally block still ends the
      // backend canvas and resets all three fields if it throws.
      draw.finish();
    } finally {
      backend.end(canvas);
      pending = null;
      current = null;
      draw = null;
    }
  }

  public TextureStore textures() {
    return textures;
  }

  public void bindWearables(WearableRuntime runtime) {
    backend.bindWearables(runtime);
  }

  /** Invalidates the backend's cached resources. */
  public void invalidateResources() {
    backend.invalidateResources();
  }

  /** Selects the text font family. */
  public void textFamily(String family) {
    backend.textFamily(family);
  }

  @Override
  public void close() {
    // Ends an open canvas before the close hook, the backend and the shapes are released.
    if (current != null) end(current);
    pending = null;
    onClose.run();
    backend.close();
    shapes.close();
  }

  /** Uploads images as GUI textures and releases them. */
  private final class Textures implements TextureStore {
    /**
     * A random UUID keeps ids from separate renderer instances apart, and next numbers the ids
     * within one instance.
     */
    private final String prefix = "gui/" + UUID.randomUUID() + "/";
    private final Object manager;
    private long next;

    Textures(Object manager) {
      this.manager = manager;
    }

    @Override
    public Object upload(BufferedImage pixels) {
      return upload(pixels, false);
    }

    public Object uploadThumbnail(BufferedImage pixels) {
      return upload(pixels, true);
    }

    private Object upload(BufferedImage pixels, boolean mipmaps) {
      Object id = api.call(GuiMember.ID, "neutron", prefix + next++);
      int w = pixels.getWidth(), h = pixels.getHeight();
      // Fills the image one pixel at a time from each row that getRGB reads into the reused row
      // array.
      Object image = api.call(GuiMember.IMAGE, w, h, false);
      Object texture = null;
      try {
        var row = new int[w];
        for (int y = 0; y < h; y++) {
          pixels.getRGB(0, y, w, 1, row, 0, w);
          for (int x = 0; x < w; x++) api.pixel(image, x, y, row[x]);
        }
        // From here on, failure cleanup closes the texture instead of the image.
        texture = api.call(GuiMember.TEXTURE, image);
        api.call(GuiMember.FILTER, texture, true, mipmaps);
        if (mipmaps) api.mipmaps.generate(w, h);
        api.call(GuiMember.CLAMP, texture, true);
        // Collects texture, shader, blend, cull and depth state into a builder, which COMPOSITE
        // turns into the state of the render type created below.
        Object state = api.call(GuiMember.BUILDER);
        api.call(GuiMember.SET_TEXTURE, state, api.call(GuiMember.TEXTURE_STATE, id, api.call(GuiMember.LINEAR), mipmaps));
        api.call(GuiMember.SET_SHADER, state, api.call(GuiMember.SHADER));
        api.call(GuiMember.SET_BLEND, state, api.call(GuiMember.BLEND));
        api.call(GuiMember.SET_CULL, state, api.call(GuiMember.NO_CULL));
        api.call(GuiMember.SET_DEPTH, state, api.call(GuiMember.NO_DEPTH));
        Object type =
            api.call(
                GuiMember.CREATE_TYPE,
                "neutron_gui",
                api.call(GuiMember.FORMAT),
                api.call(GuiMember.QUADS),
                1536,
                api.call(GuiMember.COMPOSITE, state, false));
        // The function ignores its key, so blit always uses this prebuilt type for the handle.
        GuiDraw.Texture handle = new GuiDraw.Texture(id, ignored -> type);
        // Registration comes last, so any earlier failure leaves nothing registered with the
        // manager.
        api.call(GuiMember.REGISTER, manager, id, texture);
        return handle;
      } catch (RuntimeException | Error e) {
        // Closes whichever resource exists when the failure happens, then rethrows the original
        // exception.
        if (texture == null) api.call(GuiMember.CLOSE_IMAGE, image);
        else api.call(GuiMember.CLOSE_TEXTURE, texture);
        throw e;
      }
    }

    @Override
    public Object identifier(Object handle) {
      // Handles must be the GuiDraw.Texture values made by upload; any other object throws
      // ClassCastException.
      return ((GuiDraw.Texture) handle).id();
    }

    @Override
    public void retire(Object id) {
      // Flushes first, so queued quads that use this texture are drawn before it is released.
      if (draw != null) draw.flush();
      api.call(GuiMember.RELEASE, manager, ((GuiDraw.Texture) id).id());
    }
  }
}

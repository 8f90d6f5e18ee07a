/*
 * The RenderBackend the modern releases share. begin asks the release for the UiSubmission of the
 * frame and hands out a canvas that turns every call into primitives in window pixels, each with
 * the composed pose and the clip in force: rectangles become fills, pack images and host textures
 * become blits, clips narrow a stack of pixel rectangles, and rounded shapes and shadows go to the
 * renderer's analytic path or, when it has none, to plain fills. end flushes the submission.
 * Text is drawn in the selected family: "minecraft" draws with the game's font through the host
 * graphics (ModernGameText, bound on first use); any other family is a java.awt font whose glyphs
 * are rendered once per pixel size into pages of 256 code points, uploaded through the
 * TextureStore and blitted glyph by glyph. Images are read from the assets loader and uploaded
 * once per path. invalidateResources retires every uploaded image and glyph page; close also
 * closes the bound wearable runtime, which uploads into the same store.
 */
package neutron.adapter.common.draw;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import neutron.adapter.common.cosmetics.WearableRuntime;
import neutron.core.render.TextureStore;
import neutron.core.render.UiCanvas;
import neutron.core.render.UiFill;
import neutron.core.render.UiShadow;
import neutron.core.render.UiSubmission;
import neutron.core.render.UiSubmission.Clip;
import neutron.core.render.UiSubmission.Pose;
import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.RenderBackend;

/** Canvases recorded into the release's UiSubmission. */
public final class ModernRenderBackend implements RenderBackend {
    /** The text family drawn with the game's own font. */
    public static final String GAME_FAMILY = "minecraft";
    private static final Pattern FORMATTING = Pattern.compile("\u00a7.");
    /** Pixel sizes glyph pages are rendered at; other sizes scale the nearest one. */
    private static final int SMALLEST = 4, LARGEST = 72;
    /** Em height of the game font in font units: size 8 draws it one pixel per unit. */
    private static final float GAME_EM = 8f;

    private final ClassLoader assets;
    private final TextureStore textures;
    private final Function<Frame, UiSubmission> submissions;
    private final Supplier<ModernGameText> gameTextBinding;
    private final Map<String, Image> images = new HashMap<>();
    private final Map<Face, FontMetrics> faces = new HashMap<>();
    private final Map<PageKey, GlyphPage> pages = new HashMap<>();
    /** Measures fonts without a window, made on first use; its pixels are never used. */
    private Graphics2D measure;
    private ModernGameText gameText;
    private String family = Font.SANS_SERIF;
    private WearableRuntime wearables;
    private Surface open;

    /**
     * assets serves the image paths canvases draw; textures uploads images and glyph pages;
     * submissions gives the submission of a frame and rejects frames it did not issue; gameText
     * binds the game font when the "minecraft" family is first drawn.
     */
    public ModernRenderBackend(ClassLoader assets, TextureStore textures,
                               Function<Frame, UiSubmission> submissions,
                               Supplier<ModernGameText> gameText) {
        this.assets = assets;
        this.textures = textures;
        this.submissions = submissions;
        this.gameTextBinding = gameText;
    }

    @Override
    public UiCanvas begin(Frame frame) {
        if (open != null) throw new IllegalStateException("Canvas already open");
        return open = new Surface(submissions.apply(frame), frame);
    }

    @Override
    public void end(Canvas canvas) {
        if (canvas == null || canvas != open) throw new IllegalArgumentException("expected current canvas");
        try {
            open.submission.flush();
        } finally {
            open.ended = true;
            open = null;
        }
    }

    /** "minecraft" selects the game's font, any other name a java.awt family; null the default. */
    @Override
    public void textFamily(String family) {
        this.family = family == null ? Font.SANS_SERIF : family;
    }

    /** The runtime shares this backend's texture store, so close closes it first. */
    public void bindWearables(WearableRuntime runtime) {
        wearables = runtime;
    }

    @Override
    public void invalidateResources() {
        for (Image image : images.values()) if (image.handle != null) textures.retire(image.handle);
        for (GlyphPage page : pages.values()) textures.retire(page.handle);
        images.clear();
        pages.clear();
    }

    @Override
    public void close() {
        // The runtime's textures go back to the store before the backend's own are retired.
        try {
            if (wearables != null) wearables.close();
        } finally {
            wearables = null;
            invalidateResources();
        }
    }

    private ModernGameText gameText() {
        if (gameText == null) gameText = gameTextBinding.get();
        return gameText;
    }

    /** The image at path, uploaded on first use; a path with no resource draws nothing. */
    private Image loadImage(String path) {
        Image cached = images.get(path);
        if (cached != null) return cached;
        String name = path.startsWith("/") ? path.substring(1) : path;
        BufferedImage pixels;
        try (InputStream in = assets.getResourceAsStream(name)) {
            pixels = in == null ? null : ImageIO.read(in);
        } catch (IOException failure) {
            throw new UncheckedIOException("Could not read " + path, failure);
        }
        Image image = pixels == null ? new Image(null, 0, 0)
                : new Image(textures.upload(pixels), pixels.getWidth(), pixels.getHeight());
        images.put(path, image);
        return image;
    }

    /** The AWT face for a font name ("medium", "bold", ...) at a pixel size. */
    private Face face(String font, float size) {
        int style = font != null && font.toLowerCase().contains("bold") ? Font.BOLD : Font.PLAIN;
        return new Face(family, style, Math.max(SMALLEST, Math.min(LARGEST, Math.round(size))));
    }

    private FontMetrics metrics(Face face) {
        if (measure == null) measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        return faces.computeIfAbsent(face, f -> measure.getFontMetrics(new Font(f.family, f.style, f.pixels)));
    }

    private float awtWidth(Face face, float size, String text) {
        FontMetrics metrics = metrics(face);
        float width = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            width += metrics.charWidth(text.codePointAt(i));
        }
        return width * size / face.pixels;
    }

    /** Cuts text to fit maxWidth with "..." when it is wider; a non-positive maxWidth keeps it whole. */
    private static String fit(String text, float maxWidth, ToDoubleFunction<String> width) {
        if (maxWidth <= 0 || width.applyAsDouble(text) <= maxWidth) return text;
        String shown = text;
        while (!shown.isEmpty() && width.applyAsDouble(shown + "...") > maxWidth) {
            shown = shown.substring(0, shown.offsetByCodePoints(shown.length(), -1));
        }
        return shown + "...";
    }

    /** The page holding the 256 code points of block, rendered and uploaded on first use. */
    private GlyphPage page(Face face, int block) {
        return pages.computeIfAbsent(new PageKey(face, block), key -> {
            FontMetrics metrics = metrics(face);
            float[] advance = new float[256];
            int widest = 0;
            for (int i = 0; i < 256; i++) {
                advance[i] = metrics.charWidth(block << 8 | i);
                widest = Math.max(widest, (int) advance[i]);
            }
            // One pixel of padding around every glyph keeps antialiased edges inside its cell.
            int cell = Math.max(widest, metrics.getAscent() + metrics.getDescent()) + 2;
            BufferedImage image = new BufferedImage(cell * 16, cell * 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            try {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.setFont(metrics.getFont());
                g.setColor(java.awt.Color.WHITE);
                for (int i = 0; i < 256; i++) {
                    int codePoint = block << 8 | i;
                    if (!drawn(codePoint)) continue;
                    g.drawString(new String(Character.toChars(codePoint)),
                            (i % 16) * cell + 1, (i / 16) * cell + 1 + metrics.getAscent());
                }
            } finally {
                g.dispose();
            }
            return new GlyphPage(textures.upload(image), cell, advance);
        });
    }

    /** Whether a code point leaves ink: not a control, surrogate or space character. */
    private static boolean drawn(int codePoint) {
        return Character.isValidCodePoint(codePoint) && !Character.isISOControl(codePoint)
                && Character.getType(codePoint) != Character.SURROGATE && !Character.isWhitespace(codePoint)
                && Character.isDefined(codePoint);
    }

    /** a after b: maps b's local coordinates through b, then a. */
    private static Pose compose(Pose a, Pose b) {
        return new Pose(
                a.xx() * b.xx() + a.xy() * b.yx(), a.xx() * b.xy() + a.xy() * b.yy(),
                a.yx() * b.xx() + a.yy() * b.yx(), a.yx() * b.xy() + a.yy() * b.yy(),
                a.xx() * b.dx() + a.xy() * b.dy() + a.dx(), a.yx() * b.dx() + a.yy() * b.dy() + a.dy());
    }

    private record Image(Object handle, int width, int height) {}

    private record Face(String family, int style, int pixels) {}

    private record PageKey(Face face, int block) {}

    /** A 16×16 grid of square cells; glyph i sits at column i % 16, row i / 16. */
    private record GlyphPage(Object handle, int cell, float[] advance) {}

    /** One open canvas: a transform stack and a clip stack over the frame's submission. */
    private final class Surface implements UiCanvas {
        private final UiSubmission submission;
        /** Framebuffer pixels per GUI unit, a whole number in every release. */
        private final double guiScale;
        private final ArrayDeque<Pose> poses = new ArrayDeque<>();
        private final ArrayDeque<Clip> clips = new ArrayDeque<>();
        private Pose pose;
        private Clip clip;
        private boolean ended;

        Surface(UiSubmission submission, Frame frame) {
            this.submission = submission;
            guiScale = frame.guiWidth() > 0
                    ? Math.max(1, Math.round((float) frame.pixelWidth() / frame.guiWidth())) : 1;
            pose = submission.rootPose();
            clip = new Clip(0, 0, frame.pixelWidth(), frame.pixelHeight());
        }

        /** The submission, while the canvas is open and the clip leaves something visible. */
        private UiSubmission out() {
            if (ended) throw new IllegalStateException("Canvas ended");
            return clip.right() > clip.left() && clip.bottom() > clip.top() ? submission : null;
        }

        @Override
        public void rect(float x, float y, float width, float height, int argb) {
            UiSubmission out = out();
            if (out != null && width > 0 && height > 0) out.fill(pose, clip, x, y, width, height, argb);
        }

        @Override
        public void image(String path, float x, float y, float width, float height, int tint) {
            UiSubmission out = out();
            if (out == null) return;
            Image image = loadImage(path);
            if (image.handle == null) return;
            out.blit(pose, clip, image.handle, image.width, image.height, 0, 0, image.width, image.height,
                    x, y, width, height, tint);
        }

        @Override
        public void gameTexture(Object texture, int textureWidth, int textureHeight, int u, int v,
                                int regionWidth, int regionHeight, float x, float y, float width, float height) {
            UiSubmission out = out();
            if (out != null) out.blit(pose, clip, texture, textureWidth, textureHeight, u, v,
                    regionWidth, regionHeight, x, y, width, height, 0xFFFFFFFF);
        }

        @Override
        public void nativeGui(float x, float y, Consumer<Object> draw) {
            UiSubmission out = out();
            // One callback unit is one pixel under an identity pose, so the scale makes it a GUI unit.
            if (out != null) out.nativeGui(compose(pose, new Pose(guiScale, 0, 0, guiScale, x, y)), clip, 0, 0, draw);
        }

        @Override
        public void text(String font, float size, String text, float x, float y, int argb, float maxWidth,
                         int shadow) {
            UiSubmission out = out();
            if (out == null || text.isEmpty()) return;
            if (GAME_FAMILY.equals(family)) {
                ModernGameText game = gameText();
                float unit = size / GAME_EM;
                String shown = fit(text, maxWidth, s -> game.width(s) * unit);
                out.nativeGui(compose(pose, new Pose(unit, 0, 0, unit, x, y)), clip, 0, 0, graphics -> {
                    if (shadow != 0) game.draw(graphics, shown, 1, 1, shadow);
                    game.draw(graphics, shown, 0, 0, argb);
                });
                return;
            }
            Face face = face(font, size);
            String plain = FORMATTING.matcher(text).replaceAll("");
            String shown = fit(plain, maxWidth, s -> awtWidth(face, size, s));
            if (shadow != 0) glyphs(out, face, size, shown, x + size / 9, y + size / 9, shadow);
            glyphs(out, face, size, shown, x, y, argb);
        }

        /** Blits one cell per inked code point and advances the pen by the glyph's width. */
        private void glyphs(UiSubmission out, Face face, float size, String text, float x, float y, int argb) {
            float scale = size / face.pixels;
            float pen = x;
            for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
                int codePoint = text.codePointAt(i);
                GlyphPage page = page(face, codePoint >> 8);
                int index = codePoint & 0xFF;
                if (drawn(codePoint)) {
                    int side = page.cell * 16;
                    out.blit(pose, clip, page.handle, side, side, (index % 16) * page.cell,
                            (index / 16) * page.cell, page.cell, page.cell,
                            pen - scale, y - scale, page.cell * scale, page.cell * scale, argb);
                }
                pen += page.advance[index] * scale;
            }
        }

        @Override
        public float textWidth(String font, float size, String text) {
            if (GAME_FAMILY.equals(family)) return gameText().width(text) * size / GAME_EM;
            return awtWidth(face(font, size), size, FORMATTING.matcher(text).replaceAll(""));
        }

        @Override
        public float lineHeight(String font, float size) {
            if (GAME_FAMILY.equals(family)) return gameText().lineHeight() * size / GAME_EM;
            Face face = face(font, size);
            FontMetrics metrics = metrics(face);
            return (metrics.getAscent() + metrics.getDescent()) * size / face.pixels;
        }

        @Override
        public void pushTransform(float x, float y, float scaleX, float scaleY, float degrees) {
            double radians = Math.toRadians(degrees), cos = Math.cos(radians), sin = Math.sin(radians);
            poses.push(pose);
            // translate(x, y) · scale(scaleX, scaleY) · rotate(degrees)
            pose = compose(pose, new Pose(scaleX * cos, -scaleX * sin, scaleY * sin, scaleY * cos, x, y));
        }

        @Override
        public void popTransform() {
            pose = poses.pop();
        }

        @Override
        public void pushClip(float x, float y, float width, float height) {
            double left = Double.POSITIVE_INFINITY, top = Double.POSITIVE_INFINITY;
            double right = Double.NEGATIVE_INFINITY, bottom = Double.NEGATIVE_INFINITY;
            // The pixel box around the four transformed corners.
            for (int corner = 0; corner < 4; corner++) {
                float cx = x + (corner & 1) * width, cy = y + (corner >> 1) * height;
                double px = pose.xx() * cx + pose.xy() * cy + pose.dx();
                double py = pose.yx() * cx + pose.yy() * cy + pose.dy();
                left = Math.min(left, px);
                right = Math.max(right, px);
                top = Math.min(top, py);
                bottom = Math.max(bottom, py);
            }
            clips.push(clip);
            int l = Math.max(clip.left(), (int) Math.floor(left));
            int t = Math.max(clip.top(), (int) Math.floor(top));
            clip = new Clip(l, t, Math.max(l, Math.min(clip.right(), (int) Math.ceil(right))),
                    Math.max(t, Math.min(clip.bottom(), (int) Math.ceil(bottom))));
        }

        @Override
        public void popClip() {
            clip = clips.pop();
        }

        @Override
        public void fill(UiFill fill) {
            UiSubmission out = out();
            if (out == null || out.analyticFill(pose, clip, fill)) return;
            // Without a shape path: the rectangle, or for a ring its four bands.
            if (!fill.ring) {
                rect(fill.left, fill.top, fill.width, fill.height, fill.argb);
                return;
            }
            float band = Math.min(fill.ringWidth, Math.min(fill.width, fill.height) / 2);
            rect(fill.left, fill.top, fill.width, band, fill.argb);
            rect(fill.left, fill.top + fill.height - band, fill.width, band, fill.argb);
            rect(fill.left, fill.top + band, band, fill.height - 2 * band, fill.argb);
            rect(fill.left + fill.width - band, fill.top + band, band, fill.height - 2 * band, fill.argb);
        }

        @Override
        public void shadow(UiShadow shadow) {
            UiSubmission out = out();
            if (out == null || out.analyticShadow(pose, clip, shadow)) return;
            // Without a shape path: the shadow's rectangle in black at its alpha.
            int alpha = Math.round(Math.max(0, Math.min(1, shadow.alpha)) * 255);
            rect(shadow.x, shadow.y, shadow.width, shadow.height, alpha << 24);
        }
    }
}

/*
 * Draws world-anchored labels that face the camera and keep a steady on-screen size. `plane` reads
 * the camera position, yaw, pitch, window height and field of view. From them it builds a Plane
 * whose unit turns one screen pixel into world distance at the anchor's depth, or it returns null
 * when the anchor cannot be shown. `countdown` and `draw` lay out quads and text in those pixel
 * units and pass the world points to OverlayFrame, which receives this instance with each text
 * call. `buffered` picks getter-style Camera members, and `scale` is bound only when it is false.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.port.WorldMarkers;

final class MarkerLabel {
    private final Object client;
    private final MethodHandle renderer, camera, position, yaw, pitch, x, y, z, font, width,
            window, height, fov;
    /**
     * Package-visible; null whenever buffered is true.
     */
    final MethodHandle scale;
    private final QuadBindings quads;

    MarkerLabel(String release, MemberBindings bindings, Object client, boolean buffered) {
        this.client = client;
        renderer = bindings.bind("net/minecraft/client/Minecraft#gameRenderer",
                MemberBindings.Kind.GET);
        font = bindings.bind("net/minecraft/client/Minecraft#font",
                MemberBindings.Kind.GET);
        width = bindings.bind("net/minecraft/client/gui/Font#width(Ljava/lang/String;)I",
                MemberBindings.Kind.VIRTUAL);
        // Only these three release ids use mainCamera(); every other release binds
        // getMainCamera().
        camera = bindings.bind(release.equals("26.2") || release.equals("26.3")
                || release.equals("26.4")
                ? "net/minecraft/client/renderer/GameRenderer#mainCamera()Lnet/minecraft/client/Camera;"
                : "net/minecraft/client/renderer/GameRenderer#getMainCamera()Lnet/minecraft/client/Camera;",
                MemberBindings.Kind.VIRTUAL);
        window = bindings.bind("net/minecraft/client/Minecraft#getWindow()Lcom/mojang/blaze3d/platform/Window;",
                MemberBindings.Kind.VIRTUAL);
        height = bindings.bind("com/mojang/blaze3d/platform/Window#getHeight()I",
                MemberBindings.Kind.VIRTUAL);
        // On 26.* releases fov comes from Camera with no arguments. Otherwise it comes from
        // GameRenderer with a camera, a float and a boolean, returning double only on 1.20.1;
        // `plane` tells the two apart by parameter count.
        if (release.startsWith("26.")) fov = bindings.bind("net/minecraft/client/Camera#getFov()F",
                MemberBindings.Kind.VIRTUAL);
        else fov = bindings.bind("net/minecraft/client/renderer/GameRenderer#getFov(Lnet/minecraft/client/Camera;"
                + (release.equals("1.20.1") ? "FZ)D" : "FZ)F"), MemberBindings.Kind.VIRTUAL);
        position = bindings.bind(buffered
                ? "net/minecraft/client/Camera#getPosition()Lnet/minecraft/world/phys/Vec3;"
                : "net/minecraft/client/Camera#position()Lnet/minecraft/world/phys/Vec3;",
                MemberBindings.Kind.VIRTUAL);
        yaw = bindings.bind(buffered ? "net/minecraft/client/Camera#getYRot()F" : "net/minecraft/client/Camera#yRot()F",
                MemberBindings.Kind.VIRTUAL);
        pitch = bindings.bind(buffered ? "net/minecraft/client/Camera#getXRot()F" : "net/minecraft/client/Camera#xRot()F",
                MemberBindings.Kind.VIRTUAL);
        x = bindings.bind("net/minecraft/world/phys/Vec3#x",
                MemberBindings.Kind.GET);
        y = bindings.bind("net/minecraft/world/phys/Vec3#y",
                MemberBindings.Kind.GET);
        z = bindings.bind("net/minecraft/world/phys/Vec3#z",
                MemberBindings.Kind.GET);
        quads = new QuadBindings(bindings, buffered);
        scale = buffered ? null : bindings.bind(
                "net/minecraft/gizmos/TextGizmo$Style#withScale(F)Lnet/minecraft/gizmos/TextGizmo$Style;",
                MemberBindings.Kind.VIRTUAL);
    }

    // Camera-facing plane anchored at a world point; one unit is one scaled screen pixel.
    private record Plane(double x, double y, double z, double cosY, double sinY,
                         double cosP, double sinP, float unit) {
        /**
         * Maps plane offsets to world space. right runs along (-cosY, 0, -sinY). up is tilted by
         * pitch. towards is the opposite of the camera's forward vector, so positive values move
         * toward the viewer; every axis is scaled by unit.
         */
        double[] point(double right, double up, double towards) {
            return new double[]{x + unit * (-cosY * right - sinP * sinY * up + cosP * sinY * towards),
                    y + unit * (cosP * up + sinP * towards),
                    z + unit * (-sinY * right + sinP * cosY * up - cosP * cosY * towards)};
        }
    }

    private Plane plane(WorldMarkers.Point hit, float size) throws Throwable {
        var gameRenderer = renderer.invoke(client);
        var view = camera.invoke(gameRenderer);
        var pos = position.invoke(view);
        double dx = hit.x - (double) x.invoke(pos), dy = hit.y - (double) y.invoke(pos),
                dz = hit.z - (double) z.invoke(pos);
        double ry = Math.toRadians((float) yaw.invoke(view)), rp = Math.toRadians((float) pitch.invoke(view));
        double sy = Math.sin(ry), cy = Math.cos(ry), sp = Math.sin(rp), cp = Math.cos(rp);
        // Distance of the anchor along the camera's forward vector (-sinY·cosP, -sinP, cosY·cosP);
        // anchors behind the camera or nearer than 0.05 are dropped.
        double depth = -sy * cp * dx - sp * dy + cy * cp * dz;
        if (depth < 0.05) return null;
        int pixels = (int) height.invoke(window.invoke(client));
        // A zero height would make unit divide by zero.
        if (pixels <= 0) return null;
        double degrees = fov.type().parameterCount() == 1 ? (float) fov.invoke(view)
                : (double) fov.invoke(gameRenderer, view, 1F, true);
        // World height visible at this depth, divided by pixel rows, then scaled. Example: depth
        // 10 at 90° gives 2·10·tan45° = 20; over 1000 rows that is 0.02; times 1.75 gives 0.035
        // world units per label unit at size 1.
        float unit = (float) (depth * 2.0 * Math.tan(Math.toRadians(degrees) / 2.0) / pixels * 1.75 * size);
        // A size of zero or below, or a NaN or infinite result, yields no plane, and the label is
        // skipped.
        return unit <= 0F || !Float.isFinite(unit) ? null : new Plane(hit.x, hit.y, hit.z, cy, sy, cp, sp, unit);
    }

    void countdown(OverlayFrame frame, WorldMarkers.Point hit, String prefix, int prefixColor,
                   String value, int color, boolean shadow, boolean background) throws Throwable {
        var plane = plane(hit, 1F);
        if (plane == null) return;
        var face = font.invoke(client);
        int left = (int) width.invoke(face, prefix), right = (int) width.invoke(face, value);
        // Half the combined width of prefix and value plus 2 units of padding; the optional
        // background spans 0 to 11 units up.
        double half = (left + right) * 0.5 + 2;
        if (background) frame.quad(quads, new double[][]{plane.point(-half, 11, 0), plane.point(-half, 0, 0),
                plane.point(half, 0, 0), plane.point(half, 11, 0)}, 0x8C000000);
        // Prefix and value are centered so that they abut and the pair is centered together.
        // Example: widths 20 and 10 put the prefix at -15..5 and the value at 5..15.
        run(frame, plane, prefix, -right * 0.5, prefixColor, shadow);
        run(frame, plane, value, left * 0.5, color, shadow);
    }

    private void run(OverlayFrame frame, Plane plane, String text, double center, int color, boolean shadow)
            throws Throwable {
        // Runs with an alpha below 4 are not drawn at all, shadow included.
        if ((color >>> 24) < 4) return;
        // The shadow keeps only the alpha, is shifted one unit right and down, and sits at 0.15
        // toward the viewer, behind the text at 0.25.
        if (shadow) frame.text(this, text, plane.point(center + 1, 8, 0.15), color & 0xFF000000, plane.unit);
        frame.text(this, text, plane.point(center, 9, 0.25), color, plane.unit);
    }

    /**
     * Draws a small diamond at the anchor, then a stack of lines above it. The first line uses
     * color; later lines are white with the same alpha.
     */
    void draw(OverlayFrame frame, WorldMarkers.Point hit, String[] lines, int color, float size,
              boolean shadow, int background) throws Throwable {
        var base = plane(hit, size);
        if (base == null) return;
        double cy = base.cosY, sy = base.sinY, cp = base.cosP, sp = base.sinP;
        float unit = base.unit;
        // top is the first line's baseline. Example: 3 lines give 34, so lines land at 34, 24 and
        // 14, and the background spans 4 to 35.
        int top = 4 + 10 * lines.length, widest = 0;
        var face = font.invoke(client);
        for (String line : lines) widest = Math.max(widest, (int) width.invoke(face, line));
        double half = widest * 0.5 + 2;
        // Push the label off the surface far enough that the tilted box does not clip into it.
        double right = -cy * hit.nx - sy * hit.nz;
        double up = -sp * sy * hit.nx + cp * hit.ny + sp * cy * hit.nz;
        // The outermost horizontal corner dips by half·|right|. The vertical term takes the worse
        // of the diamond's lower tip (2 units) and the box top (top+1). Scaled to world units, the
        // push is capped at 0.125.
        double clearance = unit * (half * Math.abs(right) + Math.max(2 * up, -(top + 1) * up));
        double offset = Math.min(0.125, clearance + 0.001);
        var plane = new Plane(hit.x + hit.nx * offset, hit.y + hit.ny * offset, hit.z + hit.nz * offset,
                cy, sy, cp, sp, unit);
        // Diamond of radius 2 at the anchor, drawn in the label color.
        frame.quad(quads, new double[][]{plane.point(0, 2, 0.15), plane.point(-2, 0, 0.15),
                plane.point(0, -2, 0.15), plane.point(2, 0, 0.15)}, color);
        if (background >>> 24 != 0) frame.quad(quads, new double[][]{plane.point(-half, top + 1, 0.15),
                plane.point(-half, 4, 0.15), plane.point(half, 4, 0.15), plane.point(half, top + 1, 0.15)}, background);
        // The shadow alpha is a fixed fraction of the text alpha; the shadow is drawn with RGB
        // zero, and only when that alpha reaches 4.
        int shadowAlpha = Math.round((color >>> 24) * 0.8156863F);
        for (int i = 0; i < lines.length; i++) {
            if (shadow && shadowAlpha >= 4)
                frame.text(this, lines[i], plane.point(1, top - 1, 0.25), shadowAlpha << 24, unit);
            // OR with 0xFFFFFF keeps color's alpha but forces white RGB for every line after the
            // first.
            int ink = i == 0 ? color : color | 0xFFFFFF;
            frame.text(this, lines[i], plane.point(0, top, 0.35), ink, unit);
            top -= 10;
        }
    }
}

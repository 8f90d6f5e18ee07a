/*
 * Sends boss bar names and progress to a pluggable `Renderer` by hooking the boss health overlay.
 * `bind` chooses per loader whether the hook fires once per bar row (Forge and NeoForge) or once
 * for the whole overlay, registers it, and returns the feed or null. Each observer samples every
 * `BossEvent` into a `Bar`, draws the bars through a `RenderBackend` canvas inside a frame from
 * `ModernReticle.Frames`, and stores TRUE in `a[0]` once drawn. While no renderer is set,
 * observers do nothing.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.RenderBackend;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.BossFeed;

public final class ModernBossFeed implements BossFeed {
    public static final String EVENT = "bossbar";

    static final String OVERLAY = "net/minecraft/client/gui/components/BossHealthOverlay";
    static final String GRAPHICS = "net/minecraft/client/gui/GuiGraphics";
    static final String BOSS = "net/minecraft/world/BossEvent";

    private final MethodHandle events, height, name, text, progress;
    /**
     * Each draw reads this field once into a local, so a concurrent `setRenderer` cannot swap it
     * halfway through a frame.
     */
    private volatile Renderer renderer;

    ModernBossFeed(MemberBindings b, String graphics) {
        events = b.bind(OVERLAY + "#events", MemberBindings.Kind.GET);
        height = b.bind(graphics + "#guiHeight()I", MemberBindings.Kind.VIRTUAL);
        name = b.bind(BOSS + "#getName()Lnet/minecraft/network/chat/Component;",
                MemberBindings.Kind.VIRTUAL);
        text = b.bind("net/minecraft/network/chat/Component#getString()Ljava/lang/String;",
                MemberBindings.Kind.VIRTUAL);
        progress = b.bind(BOSS + "#getProgress()F", MemberBindings.Kind.VIRTUAL);
    }

    static String graphics(String release) {
        // 26.x releases use `GuiGraphicsExtractor` in place of `GuiGraphics`.
        return GRAPHICS + (release.startsWith("26.") ? "Extractor" : "");
    }

    static HookSpec hook(String release, HookSpec.Observer observer) {
        return hook(release, HookSpec.Site.BOSS_ROWS, observer);
    }

    static HookSpec hook(String release, HookSpec.Site site, HookSpec.Observer observer) {
        String method = release.startsWith("26.") ? "extractRenderState" : "render";
        return new HookSpec(EVENT, OVERLAY + "#" + method + "(L" + graphics(release) + ";)V",
                site, 1, List.of(), false, observer);
    }

    /** Forge and NeoForge draw one bar per row; other loaders draw all bars at once. */
    public static ModernBossFeed bind(Host host, MemberBindings b, ModernReticle.Frames frames,
                                      Supplier<RenderBackend> backend, List<HookSpec> hooks) {
        boolean neoforge = "neoforge".equals(host.loader());
        // `neo` is true only for NeoForge on releases other than 1.20.1. An unsupported row
        // release returns null without logging.
        boolean neo = neoforge && !"1.20.1".equals(host.releaseId());
        boolean forgeRow = neoforge || "forge".equals(host.loader());
        if (forgeRow && !supportsRow(host.releaseId(), neo)) return null;
        try {
            var feed = new ModernBossFeed(b, graphics(host.releaseId()));
            // The nullable row site, with its extra `ForgeBossDispatch` hook, applies only to
            // Forge on releases other than 1.20.1 and 1.21.4.
            boolean nullable = forgeRow && !neo &&
                    !List.of("1.20.1", "1.21.4").contains(host.releaseId());
            if (nullable) hooks.add(ForgeBossDispatch.hook(host.releaseId()));
            HookSpec.Site site = nullable ? HookSpec.Site.FORGE_NULL_BOSS_ROW
                                     : forgeRow ? HookSpec.Site.FORGE_BOSS_ROW : HookSpec.Site.BOSS_ROWS;
            hooks.add(hook(host.releaseId(), site, (h, a) -> {
                if (forgeRow) feed.drawRow(a, frames, backend);
                else feed.draw(a, frames, backend);
            }));
            return feed;
        } catch (UnresolvedSymbolException unavailable) {
            host.log("Bossbar unavailable", unavailable);
            return null;
        }
    }

    static boolean supportsRow(String release, boolean neo) {
        // 1.20.1 rows are supported unless `neo` is set.
        if (release.equals("1.20.1")) return !neo;
        return List.of("1.21.4", "1.21.11", "26.1", "26.1.1", "26.1.2", "26.2",
                "26.3", "26.4").contains(release);
    }

    @Override public void setRenderer(Renderer value) { renderer = value; }

    private Bar sample(Object boss) {
        return new Bar((String) MemberBindings.call(text, MemberBindings.call(name, boss)),
                (float) MemberBindings.call(progress, boss));
    }

    void drawRow(Object[] a, ModernReticle.Frames frames, Supplier<RenderBackend> backend) {
        var current = renderer;
        if (current == null) return;
        // Here `a[1]` is a single boss event, `a[2]` the graphics object, and `a[3]`, `a[4]` the
        // row's x and y.
        var rows = List.of(sample(a[1]));
        frames.withFrame(a[2], 0, frame -> {
            final int logicalWidth = frame.guiWidth();
            final int logicalHeight = frame.guiHeight();
            // Skipping empty frames also avoids dividing by zero below.
            if (logicalWidth <= 0 || logicalHeight <= 0) return;
            // Recovers the overlay origin from the row position. For example, width 320 and x 69
            // give 69 − (160 − 91) = 0, and y 12 gives 0; the origin is then scaled to pixels by
            // `sx` and `sy`.
            int originalX = (int) a[3] - (logicalWidth / 2 - 91);
            int originalY = (int) a[4] - 12;
            float sx = frame.pixelWidth() / (float) logicalWidth;
            float sy = frame.pixelHeight() / (float) logicalHeight;
            var renderer = backend.get();
            var canvas = renderer.begin(frame);
            // The nested finally blocks pop the transform and end the canvas even if the renderer
            // throws.
            try {
                canvas.pushTransform(originalX * sx, originalY * sy, 1, 1, 0);
                try { current.draw(canvas, frame, rows); }
                finally { canvas.popTransform(); }
            } finally { renderer.end(canvas); }
            a[0] = Boolean.TRUE;
        });
    }

    void draw(Object[] a, ModernReticle.Frames frames, Supplier<RenderBackend> backend) {
        var current = renderer;
        if (current == null) return;
        var elements = ((Map<?, ?>) MemberBindings.call(events, a[1])).values();
        // Bars are limited to the top third of the GUI height.
        int maxY = (int) MemberBindings.call(height, a[2]) / 3;
        var rows = new ArrayList<Bar>();
        // Each bar is added before `y` moves 19 down and is checked. For example, height 240 gives
        // `maxY` 80, and `y` reaches 31, 50, 69 and then 88, so at most four bars are drawn. An
        // empty map still draws an empty list.
        int y = 12;
        for (Object element : elements) {
            rows.add(sample(element));
            if ((y += 19) >= maxY) break;
        }
        frames.withFrame(a[2], 0, frame -> {
            var renderer = backend.get();
            var canvas = renderer.begin(frame);
            try { current.draw(canvas, frame, rows); } finally { renderer.end(canvas); }
            a[0] = Boolean.TRUE;
        });
    }
}

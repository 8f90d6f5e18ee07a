/*
 * Installs themed menu painting. bind builds the themed screens, then reads a tab-separated layout
 * resource and turns each line into a MENU_PAINT hook whose observer calls paint. paint reads the
 * painter set by setPainter and gathers widget state through the method handles held by Widget. It
 * then draws onto a canvas opened on a render frame and sets args[0] when the painter drew.
 * available and bindThemeScreens only see hooks and screens after bind has run.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.ui.theme.ThemeScreens;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.spi.Canvas;
import neutron.spi.HookInstaller;
import neutron.spi.SessionEvents;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.MenuStyleAccess;

/** Injects the themed menu painters and screens above their vanilla hooks. */
public final class ModernMenuStyle implements MenuStyleAccess, ThemeScreens.Port {
    /**
     * Ids of the paint hooks added by bind. This stays empty until a whole layout resource has
     * been read.
     */
    private List<String> ids = List.of();
    /**
     * Null until bind constructs it, and stays null when ModernThemeScreens construction throws
     * UnresolvedSymbolException.
     */
    private ModernThemeScreens screens;
    // Read on each paint call.
    private volatile Painter painter;

    /**
     * The isEmpty guard matters: allMatch over an empty stream returns true, so without it a
     * missing or empty layout would report the painter hooks as active.
     */
    @Override
    public boolean available(HookInstaller hooks) {
        // Available when a themed screen hook is active, or when every painter
        // hook from the layout is active.
        return hooks.active("theme-title") || hooks.active("theme-ConnectScreen")
                || !ids.isEmpty() && ids.stream().allMatch(hooks::active);
    }

    public void bindThemeScreens(ThemeScreens.Host host) {
        // Does nothing before bind, or when the themed screens failed to resolve.
        if (screens != null) screens.bind(host);
    }

    public void setPainter(Painter value) {
        painter = value;
    }

    /** Pairs one Menu Style paint site with the observer owned by this adapter. */
    record Paint(ModernZoomPatch.Call target, MenuStyleAccess.Part[] parts, int[] coords,
            HookSpec.Observer observer) implements HookSpec.Observer {
        /**
         * Delegates straight to the wrapped observer; the record's other components are only used
         * by matches.
         */
        @Override
        public void accept(SessionEvents events, Object[] args) {
            observer.accept(events, args);
        }

        /**
         * A call matches when its name and descriptor equal the target's and its owner is the
         * target owner. A record whose first part is LABEL also accepts the owner passed in. For
         * example, with node owner B equal to owner and a different target owner, parts[0] LABEL
         * matches and parts[0] BUTTON does not.
         */
        boolean matches(AbstractInsnNode node, String owner) {
            // 182 is INVOKEVIRTUAL.
            return node instanceof MethodInsnNode m
                    && m.getOpcode() == 182
                    && (target.owner().equals(m.owner) || (parts[0] == MenuStyleAccess.Part.LABEL && owner.equals(m.owner)))
                    && target.name().equals(m.name)
                    && target.desc().equals(m.desc);
        }

    }

    /** Binds the themed screens and the Menu Style paint hooks listed in the layout resource. */
    public void bind(neutron.spi.Host host, neutron.spi.NameResolver names, String layout,
            java.util.function.DoubleSupplier guiScale, ModernReticle.Frames frames,
            java.util.function.Supplier<neutron.spi.RenderBackend> backend, List<HookSpec> hooks) {
        // A failure here only disables the themed screens; the paint hooks below are still read.
        try {
            screens = new ModernThemeScreens(host, names, frames, backend);
            screens.hooks(hooks);
        } catch (UnresolvedSymbolException unavailable) {
            host.log("Themed screens unavailable", unavailable);
        }
        // The layout resource is optional; without it no paint hooks are added.
        java.io.InputStream resource = getClass().getResourceAsStream("/neutron/menu-style/" + layout + ".tsv");
        if (resource == null) return;
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(
                resource, java.nio.charset.StandardCharsets.UTF_8))) {
            MemberBindings bindings = new MemberBindings(host, names);
            // Separate focus is used only for release id 26.4; every other release binds the
            // combined hover-or-focus method.
            Widget widget = new Widget(bindings, host.releaseId().equals("26.4"));
            // Hooks are collected first and added to the shared list only after the whole file has
            // been read, so an IOException or UnresolvedSymbolException mid-file adds none of them
            // and leaves ids empty.
            ArrayList<HookSpec> mapped = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line shares the same Widget handles, and each hook's lambda reaches the
                // current painter through paint at call time.
                mapped.add(hook(names, line, (events, args) -> paint(widget, guiScale, frames, backend, args)));
            }
            hooks.addAll(mapped);
            ids = mapped.stream().map(HookSpec::id).toList();
        } catch (java.io.IOException | UnresolvedSymbolException failure) {
            host.log("Menu Style unavailable", failure);
        }
    }

    /**
     * Columns, split on tabs: an id suffix, a value passed as the hook's second argument, the call
     * given to ModernZoomPatch.Call, comma-separated Part names, and comma-separated integers or
     * '-' for none. For example, a fourth column BUTTON and a fifth '-' give one part and an empty
     * coords array. A short line, an unknown part name or a bad number throws an unchecked
     * exception out of this method.
     */
    static HookSpec hook(neutron.spi.NameResolver names, String line, HookSpec.Observer observer) {
        String[] c = line.split("\t");
        var parts = java.util.Arrays.stream(c[3].split(","))
                .map(MenuStyleAccess.Part::valueOf)
                .toArray(MenuStyleAccess.Part[]::new);
        int[] coords = c[4].equals("-") ? new int[0]
                : java.util.Arrays.stream(c[4].split(",")).mapToInt(Integer::parseInt).toArray();
        Paint paint = new Paint(
                new ModernZoomPatch.Call(names, c[2]),
                parts,
                coords,
                observer);
        // The id is 'menu-style-' plus the first column, and the count passed is the number of
        // parts.
        return new HookSpec("menu-style-" + c[0], c[1],
                HookSpec.Site.MENU_PAINT, parts.length,
                List.of(), false, paint);
    }

    /**
     * Uses args[0] as the drawn flag, args[1] as the widget, args[2] as the frame key for
     * withFrame, args[3] as the Part name and args[4] to args[7] as coordinates.
     */
    private void paint(Widget w, java.util.function.DoubleSupplier guiScale,
            ModernReticle.Frames frames, java.util.function.Supplier<neutron.spi.RenderBackend> backend,
            Object[] args) {
        // Read once, so a single paint uses one painter even if setPainter runs meanwhile; null
        // means no painter is installed.
        Painter current = painter;
        if (current == null) return;
        // valueOf throws IllegalArgumentException on a name that is not a Part.
        Part part = Part.valueOf((String) args[3]);
        if (!current.accepts(part)) return;

        Object self = args[1];
        // Buttons, labels and knobs are widgets whose message and state are read;
        // the other parts are drawn from the hook's coordinates alone.
        boolean button = part == Part.BUTTON || part == Part.LABEL || part == Part.KNOB;
        String text = null;
        // A label is only themed when its message is plain: no style and no siblings.
        if (button) {
            Object message = MemberBindings.call(w.message, self);
            if (part == Part.LABEL && (!(Boolean) MemberBindings.call(w.empty, MemberBindings.call(w.style, message))
                    || !((List<?>) MemberBindings.call(w.siblings, message)).isEmpty())) {
                return;
            }
            text = (String) MemberBindings.call(w.string, message);
            // Empty text skips painting and leaves args[0] unchanged.
            if (text.isEmpty()) return;
        }
        // Parts that are not widgets are always treated as enabled.
        boolean enabled = !button || (Boolean) MemberBindings.call(w.active, self);
        // Where hover and focus are reported separately, focus also highlights a
        // button. Fields are highlighted by focus.
        boolean focused;
        if (button) focused = (Boolean) MemberBindings.call(w.hover, self)
                || w.separateFocus && (Boolean) MemberBindings.call(w.focus, self);
        else focused = part.name().startsWith("FIELD") && (Boolean) MemberBindings.call(w.focus, self);
        // Only widget parts read their alpha; other parts draw with alpha 1.
        float alpha = button ? (Float) MemberBindings.call(w.alpha, self) : 1f;

        int[] r = new int[4];
        for (int i = 0; i < 4; i++) {
            // Labels take x, y, width and height from the widget's getters; every other part takes
            // args[4] to args[7].
            r[i] = part == Part.LABEL ? (Integer) MemberBindings.call(w.bounds[i], self)
                    : (Integer) args[4 + i];
        }
        // These parts arrive with an absolute right/bottom; convert to width/height.
        if (part == Part.FIELD_INNER || part == Part.FIELD_OUTER || part == Part.SCRIM) {
            // Example: a field with args 10, 20, 110, 40 becomes x 10, y 20, width 100, height 20.
            r[2] -= r[0];
            r[3] -= r[1];
        }

        // Copied into an effectively final local so the lambda can capture it.
        String label = text;
        frames.withFrame(args[2], 0f, frame -> {
            neutron.spi.RenderBackend render = backend.get();
            // end sits in finally, so the canvas is closed even when draw throws.
            Canvas handoff = render.begin(frame);
            final boolean painted;
            try {
                painted = current.draw(handoff, frame, part, self, r[0], r[1], r[2], r[3],
                        (float) guiScale.getAsDouble(), enabled, focused, alpha, label);
            } finally {
                render.end(handoff);
            }
            // The call is only flagged when the painter drew.
            if (painted) args[0] = Boolean.TRUE;
        });
    }

    /** Handles to the widget and chat component members read while painting. */
    static final class Widget {
        final java.lang.invoke.MethodHandle message, active, hover, focus, alpha, style, empty, siblings, string;
        final java.lang.invoke.MethodHandle[] bounds;
        final boolean separateFocus;

        /**
         * The single-argument form binds the combined hover-or-focus method.
         */
        Widget(MemberBindings b) {
            this(b, false);
        }

        Widget(MemberBindings b, boolean separateFocus) {
            this.separateFocus = separateFocus;
            String w = "net/minecraft/client/gui/components/AbstractWidget#";
            String c = "net/minecraft/network/chat/Component";
            message = b.bind(w + "getMessage()L" + c + ";",
                    MemberBindings.Kind.VIRTUAL);
            active = b.bind(w + "active", MemberBindings.Kind.GET);
            alpha = b.bind(w + "alpha", MemberBindings.Kind.GET);
            // With separate focus, hover is bound alone; otherwise the combined
            // hover-or-focus state is used.
            hover = b.bind(w + (separateFocus
                            ? "isHovered()Z"
                            : "isHoveredOrFocused()Z"),
                    MemberBindings.Kind.VIRTUAL);
            focus = b.bind(w + "isFocused()Z", MemberBindings.Kind.VIRTUAL);
            style = b.bind(c + "#getStyle()Lnet/minecraft/network/chat/Style;",
                    MemberBindings.Kind.VIRTUAL);
            empty = b.bind("net/minecraft/network/chat/Style#isEmpty()Z",
                    MemberBindings.Kind.VIRTUAL);
            siblings = b.bind(c + "#getSiblings()Ljava/util/List;",
                    MemberBindings.Kind.VIRTUAL);
            string = b.bind(c + "#getString()Ljava/lang/String;",
                    MemberBindings.Kind.VIRTUAL);
            // The order must match r[0] to r[3] in paint: x, y, width, height.
            bounds = java.util.Arrays.stream(new String[]{"getX", "getY", "getWidth", "getHeight"})
                    .map(name -> b.bind(w + name + "()I", MemberBindings.Kind.VIRTUAL))
                    .toArray(java.lang.invoke.MethodHandle[]::new);
        }
    }

}

/*
 * Draws themed versions of the game's title screen and loading screens. Game classes and members
 * are bound once through MemberBindings, and signatures are chosen by release id. hooks registers
 * observers on the screens' draw methods, which lead into drawTitle and drawLoading. drawTitle
 * first calls arrange, which finds the native menu buttons by translation key, hides the rest,
 * adds its own buttons and moves every control into a ThemeScreens.Layout, then paints panorama,
 * blur and the themed canvas. The owner screen, controls, labels, layout and cached size persist
 * across frames until restore rebuilds the screen, and nothing draws until bind has supplied a
 * session.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandleProxies;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.draw.ExtractionInputs;
import neutron.core.portable.ui.PixelRect;
import neutron.core.ui.theme.MenuStyle;
import neutron.core.ui.theme.SplashButtons;
import neutron.core.ui.theme.ThemeScreens;
import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.RenderBackend;

final class ModernThemeScreens {
    /**
     * Internal names are slash-separated, and member specs append "#name" plus a JVM descriptor,
     * for example SCREEN + "children()Ljava/util/List;".
     */
    private static final String SCREENS = "net/minecraft/client/gui/screens/";
    private static final String SCREEN = "net/minecraft/client/gui/screens/Screen#";
    private static final String WIDGET = "net/minecraft/client/gui/components/AbstractWidget";
    private static final String BUTTON = "net/minecraft/client/gui/components/Button";
    private static final String LISTENER = "Lnet/minecraft/client/gui/components/events/GuiEventListener;";
    private static final String COMPONENT = "net/minecraft/network/chat/Component";
    private final String release;
    /**
     * Non-null only on release "26.4", where draw methods receive no mouse or tick parameters, so
     * those values are read from the graphics object instead of from args.
     */
    private final ExtractionInputs inputs;
    private final Class<?> widget;
    private final Class<?> translation;
    private final ModernReticle.Frames frames;
    private final Supplier<RenderBackend> renderer;
    private final MethodHandle children;
    private final MethodHandle rebuild;
    private final MethodHandle message;
    private final MethodHandle contents;
    private final MethodHandle key;
    private final MethodHandle string;
    private final MethodHandle label;
    private final MethodHandle active;
    private final MethodHandle visible;
    private final MethodHandle show;
    private final MethodHandle x;
    private final MethodHandle y;
    private final MethodHandle w;
    private final MethodHandle h;
    private final MethodHandle moveX;
    private final MethodHandle moveY;
    private final MethodHandle width;
    private final MethodHandle height;
    private final MethodHandle builder;
    private final MethodHandle bounds;
    private final MethodHandle build;
    private final MethodHandle add;
    private final MethodHandle panorama;
    private final MethodHandle oldPanorama;
    private final MethodHandle blur;
    private final MethodHandle user;
    private final MethodHandle username;
    private final MethodHandle getTitle;
    private final MethodHandle status;
    private final MethodHandle progress;
    private final MethodHandle finishNative;
    private final MethodHandle clearDepth;
    private final MethodHandle stage;
    private final MethodHandle header;
    private final MethodHandle percent;
    private final MethodHandle stopped;
    private final Object client;
    private final SplashButtons splashButtons;
    /**
     * Null until bind is called; both draw observers return at once while it is null.
     */
    private ThemeScreens.Host session;

    /**
     * Detaching runs restore while the old session is still set, so the title screen's native
     * widgets are rebuilt before the themed state is dropped.
     */
    void bind(ThemeScreens.Host session) {
        if (session == null) {
            restore();
        }
        this.session = session;
    }
    /**
     * The title screen whose widgets were last rearranged; arrange compares it by identity to
     * decide whether to rescan.
     */
    private Object owner;
    /**
     * Maps each recognized native button and each added button to its action; arrange fills it and
     * restore clears it.
     */
    private final Map<ThemeScreens.Action, Object> controls = new EnumMap<>(ThemeScreens.Action.class);
    private final Map<ThemeScreens.Action, String> labels = new EnumMap<>(ThemeScreens.Action.class);
    /**
     * Null whenever the controls changed, which forces arrange to recompute placement on the next
     * frame.
     */
    private ThemeScreens.Layout layout;
    private int lastWidth, lastHeight;
    private float lastSpacing;

    /**
     * Every handle is resolved here, so a member missing on the running release fails at
     * construction rather than mid-frame.
     */
    ModernThemeScreens(Host host, NameResolver names, ModernReticle.Frames frames, Supplier<RenderBackend> renderer) {
        this.frames = frames;
        this.renderer = renderer;
        release = host.releaseId();
        MemberBindings bindings = new MemberBindings(host, names);
        inputs = release.equals("26.4") ? new ExtractionInputs(bindings) : null;
        widget = bindings.type(WIDGET);
        String slice = "net/minecraft/network/chat/contents/TranslatableContents";
        translation = bindings.type(slice);
        children = bindings.bind(SCREEN + "children()Ljava/util/List;", MemberBindings.Kind.VIRTUAL);
        rebuild = bindings.bind(SCREEN + "rebuildWidgets()V", MemberBindings.Kind.VIRTUAL);
        message = bindings.bind(WIDGET + "#getMessage()L" + COMPONENT + ";", MemberBindings.Kind.VIRTUAL);
        contents = bindings.bind(COMPONENT + "#getContents()Lnet/minecraft/network/chat/ComponentContents;", MemberBindings.Kind.VIRTUAL);
        key = bindings.bind(slice + "#getKey()Ljava/lang/String;", MemberBindings.Kind.VIRTUAL);
        string = bindings.bind(COMPONENT + "#getString()Ljava/lang/String;", MemberBindings.Kind.VIRTUAL);
        label = bindings.bind(COMPONENT + "#literal(Ljava/lang/String;)Lnet/minecraft/network/chat/MutableComponent;", MemberBindings.Kind.STATIC);
        x = bindings.bind(WIDGET + "#getX()I", MemberBindings.Kind.VIRTUAL);
        y = bindings.bind(WIDGET + "#getY()I", MemberBindings.Kind.VIRTUAL);
        w = bindings.bind(WIDGET + "#getWidth()I", MemberBindings.Kind.VIRTUAL);
        h = bindings.bind(WIDGET + "#getHeight()I", MemberBindings.Kind.VIRTUAL);
        moveX = bindings.bind(WIDGET + "#setX(I)V", MemberBindings.Kind.VIRTUAL);
        moveY = bindings.bind(WIDGET + "#setY(I)V", MemberBindings.Kind.VIRTUAL);
        // SET handles write the width and height fields directly, since only setX and setY are
        // bound as methods.
        width = bindings.bind(WIDGET + "#width", MemberBindings.Kind.SET);
        height = bindings.bind(WIDGET + "#height", MemberBindings.Kind.SET);
        // SplashButtons reads a widget's bounds through the getX/getY/getWidth/getHeight handles
        // and moves it through moveWidget.
        splashButtons = new SplashButtons(child -> new PixelRect(
                (Integer) MemberBindings.call(x, child),
                (Integer) MemberBindings.call(y, child),
                (Integer) MemberBindings.call(w, child),
                (Integer) MemberBindings.call(h, child)),
            this::moveWidget);
        visible = bindings.bind(WIDGET + "#visible", MemberBindings.Kind.GET);
        show = bindings.bind(WIDGET + "#visible", MemberBindings.Kind.SET);
        active = bindings.bind(WIDGET + "#active", MemberBindings.Kind.SET);
        builder = bindings.bind(BUTTON + "#builder(Lnet/minecraft/network/chat/Component;Lnet/minecraft/client/gui/components/Button$OnPress;)Lnet/minecraft/client/gui/components/Button$Builder;", MemberBindings.Kind.STATIC);
        bounds = bindings.bind(BUTTON + "$Builder#bounds(IIII)Lnet/minecraft/client/gui/components/Button$Builder;", MemberBindings.Kind.VIRTUAL);
        build = bindings.bind(BUTTON + "$Builder#build()L" + BUTTON + ";", MemberBindings.Kind.VIRTUAL);
        add = bindings.bind(SCREEN + "addRenderableWidget(" + LISTENER + ")" + LISTENER, MemberBindings.Kind.VIRTUAL);
        String mc = "net/minecraft/client/Minecraft";
        String account = "net/minecraft/client/User";
        // The client singleton is fetched once and reused whenever drawTitle needs the current
        // user's name.
        client = MemberBindings.call(bindings.bind(mc + "#getInstance()L" + mc + ";", MemberBindings.Kind.STATIC));
        user = bindings.bind(mc + "#getUser()L" + account + ";", MemberBindings.Kind.VIRTUAL);
        username = bindings.bind(account + "#getName()Ljava/lang/String;", MemberBindings.Kind.VIRTUAL);
        // Only on "1.20.1" does the title screen hold a PanoramaRenderer field; its presence then
        // selects the older call shapes below.
        oldPanorama = release.equals("1.20.1") ? bindings.bind("net/minecraft/client/gui/screens/TitleScreen#panorama", MemberBindings.Kind.GET) : null;
        // Example: on "1.21.4" this binds Screen#renderPanorama(GuiGraphics, float), on "26.1"
        // extractPanorama(GuiGraphicsExtractor, float), and on "26.4"
        // extractPanorama(GuiGraphicsExtractor) without the float.
        panorama = oldPanorama != null
                ? bindings.bind("net/minecraft/client/renderer/PanoramaRenderer#render(FF)V", MemberBindings.Kind.VIRTUAL)
                : bindings.bind(SCREEN + (extract() ? "extractPanorama" : "renderPanorama") + "(" + graphics() + (inputs == null ? "F)V" : ")V"), MemberBindings.Kind.VIRTUAL);
        // Releases "1.20.1" and "1.21.4" submit drawing immediately, so they flush and clear
        // depth; later releases advance to the next stratum instead.
        boolean immediate = oldPanorama != null || release.equals("1.21.4");
        // The substring strips the leading L and trailing semicolon from the descriptor, so
        // "Lnet/minecraft/client/gui/GuiGraphics;" becomes the owner name
        // "net/minecraft/client/gui/GuiGraphics#flush()V".
        finishNative = bindings.bind(graphics().substring(1, graphics().length() - 1) + (immediate ? "#flush()V" : "#nextStratum()V"), MemberBindings.Kind.VIRTUAL);
        // On "1.20.1" the clear method takes an extra boolean, which drawLoading passes as false.
        clearDepth = immediate ? bindings.bind("com/mojang/blaze3d/systems/RenderSystem#clear" + (oldPanorama != null ? "(IZ)V" : "(I)V"), MemberBindings.Kind.STATIC) : null;
        stage = bindings.bind(SCREENS + "ProgressScreen#stage", MemberBindings.Kind.GET);
        header = bindings.bind(SCREENS + "ProgressScreen#header", MemberBindings.Kind.GET);
        percent = bindings.bind(SCREENS + "ProgressScreen#progress", MemberBindings.Kind.GET);
        stopped = bindings.bind(SCREENS + "ProgressScreen#stop", MemberBindings.Kind.GET);
        // There is no blur on "1.20.1"; on "1.21.4" it takes no graphics argument, and later
        // releases pass the graphics object.
        blur = oldPanorama != null ? null
                : bindings.bind(SCREEN + (extract() ? "extractBlurredBackground" : "renderBlurredBackground") + (immediate ? "()V" : "(" + graphics() + ")V"), MemberBindings.Kind.VIRTUAL);
        getTitle = bindings.bind(SCREEN + "getTitle()Lnet/minecraft/network/chat/Component;", MemberBindings.Kind.VIRTUAL);
        status = bindings.bind(SCREENS + "ConnectScreen#status", MemberBindings.Kind.GET);
        progress = bindings.bind(SCREENS + "LoadingOverlay#currentProgress", MemberBindings.Kind.GET);
    }

    private boolean extract() {
        return release.startsWith("26.");
    }

    private String graphics() {
        return "Lnet/minecraft/client/gui/GuiGraphics" + (extract() ? "Extractor;" : ";");
    }

    /**
     * Static so the hook list can be built from a release id alone; the instance method hooks
     * passes its own observers into it.
     */
    static void screenHooks(String release, List<HookSpec> hooks, HookSpec.Observer title,
            Function<String, HookSpec.Observer> loading) {
        // Example: "26.4" gives
        // "#extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;)V", while "1.21.4"
        // gives "#render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V".
        boolean extract = release.startsWith("26."), generic = release.equals("26.4");
        String draw = "#" + (extract ? "extractRenderState" : "render") + "(Lnet/minecraft/client/gui/GuiGraphics"
                + (extract ? "Extractor" : "") + (generic ? ";)V" : ";IIF)V");
        // The index lists fix the layout of args that the observers read: the receiver at args[0],
        // the graphics object at args[1], then mouse x, mouse y and ticks when the draw method has
        // them.
        hooks.add(new HookSpec("theme-title", SCREENS + "TitleScreen" + draw,
                HookSpec.Site.THEMED_SCREEN_ENTRY, 1,
                generic ? List.of(-1, 0)
                        : List.of(-1, 0, 1, 2, 3), false, title));
        // The loading hooks capture one fewer parameter than the title hook, because drawLoading
        // reads mouse position but never ticks from args.
        List<String> screens = new ArrayList<>(List.of("ConnectScreen", "LevelLoadingScreen",
                "LoadingOverlay", "ProgressScreen"));
        if (release.equals("1.20.1") || release.equals("1.21.4")) screens.add("ReceivingLevelScreen");
        for (String type : screens) hooks.add(new HookSpec("theme-" + type, SCREENS + type + draw,
                HookSpec.Site.LAST_NORMAL_RETURN, 1,
                generic ? List.of(-1, 0)
                        : List.of(-1, 0, 1, 2), false, loading.apply(type)));
    }

    /**
     * Each loading observer closes over its screen type name, and drawLoading uses that name to
     * pick its text and progress sources.
     */
    void hooks(List<HookSpec> hooks) {
        screenHooks(release, hooks, (originals, args) -> drawTitle(args),
                type -> (originals, args) -> drawLoading(type, args));
    }

    /**
     * Runs at entry to the title screen's draw method with the args layout given in screenHooks.
     */
    private void drawTitle(Object[] args) {
        if (session == null) return;
        // Turning the centered style off restores the native menu on every frame it stays off.
        if (!session.menuStyle().centered.isOn()) {
            restore();
            return;
        }
        Object screen = args[0], graphics = args[1];
        // On "26.4" ticks, like the mouse position, come from the graphics object through
        // ExtractionInputs.
        float ticks = inputs == null ? (Float) args[4] : inputs.ticks(graphics);
        frames.withFrame(graphics, ticks, frame -> {
            // When the native singleplayer or multiplayer button cannot be found, nothing themed
            // is drawn and args stay untouched.
            if (!arrange(session, screen, frame)) return;
            if (oldPanorama != null) {
                MemberBindings.call(panorama, MemberBindings.call(oldPanorama, screen), ticks, 1F);
            } else {
                if (inputs == null) MemberBindings.call(panorama, screen, graphics, ticks);
                else MemberBindings.call(panorama, screen, graphics);
                if (release.equals("1.21.4")) MemberBindings.call(blur, screen);
                else MemberBindings.call(blur, screen, graphics);
            }
            paint(frame, canvas -> ThemeScreens.title(canvas, session.menuStyle(), layout,
                    lastWidth, lastHeight, mouseX(args), mouseY(args), labels,
                    (String) MemberBindings.call(username, MemberBindings.call(user, client)),
                    session.accountHead(), release));
            // The only write to args: the receiver slot becomes true, and only after arrange
            // succeeded and the themed frame was painted.
            args[0] = true;
        });
    }

    /**
     * Without inputs the mouse position is args[2] and args[3], the two int parameters of the
     * older draw signature.
     */
    private int mouseX(Object[] args) { return inputs == null ? (Integer) args[2] : inputs.x(args[1]); }
    private int mouseY(Object[] args) { return inputs == null ? (Integer) args[3] : inputs.y(args[1]); }

    /**
     * Runs at the last normal return of a loading screen's draw method, so the screen's own output
     * is already queued.
     */
    private void drawLoading(String type, Object[] args) {
        if (session == null) return;
        // With splash off, only the restyled splash buttons are restored; the title screen state
        // is left alone.
        if (!session.menuStyle().splash.isOn()) {
            splashButtons.restore();
            return;
        }
        Object screen = args[0];
        boolean overlay = type.equals("LoadingOverlay");
        boolean connect = type.equals("ConnectScreen");
        boolean progressScreen = type.equals("ProgressScreen");
        // A stopped progress screen keeps its native look for that frame.
        if (progressScreen && (Boolean) MemberBindings.call(stopped, screen)) return;
        Object stageText = progressScreen ? MemberBindings.call(stage, screen) : null;
        // A progress screen falls back to its header when it has no stage text.
        if (progressScreen && stageText == null) stageText = MemberBindings.call(header, screen);
        // Text is chosen as the progress stage or header, then a fixed string for the resource
        // overlay, then the connect status or, for other screens, the screen title.
        String text = stageText != null ? (String) MemberBindings.call(string, stageText)
                : overlay ? "Loading resources…"
                : (String) MemberBindings.call(string, MemberBindings.call(connect ? status : getTitle, screen));
        // An empty result gets a default caption, so the splash never shows a blank line.
        if (text.isEmpty()) text = type.equals("ReceivingLevelScreen") ? "Downloading terrain…" : "Loading world…";
        String caption = text;
        // Example: a progress screen at 45 yields 0.45; the resource overlay passes its float
        // through, and every other screen passes -1.
        float amount = overlay ? (Float) MemberBindings.call(progress, screen)
                : progressScreen ? (Integer) MemberBindings.call(percent, screen) / 100F : -1F;
        // The screen's own graphics work is finished first (flush or nextStratum, as bound in the
        // constructor), and depth is cleared on immediate releases before the themed frame opens.
        MemberBindings.call(finishNative, args[1]);
        // 256 is the depth buffer bit
        if (oldPanorama != null) MemberBindings.call(clearDepth, 256, false);
        else if (clearDepth != null) MemberBindings.call(clearDepth, 256);
        frames.withFrame(args[1], 0F, frame -> paint(frame, canvas -> {
            MenuStyle style = session.menuStyle();
            // Only the connect screen's visible widgets are restyled; other loading screens get an
            // empty list and no buttons.
            List<?> buttons = connect
                    ? ((List<?>) MemberBindings.call(children, screen)).stream()
                            .filter(candidate -> widget.isInstance(candidate)
                                    && (Boolean) MemberBindings.call(visible, candidate)).toList()
                    : List.of();
            ThemeScreens.SplashLayout splash = ThemeScreens.splash(canvas, style,
                    frame.guiWidth(), frame.guiHeight(), caption, amount, buttons.size());
            // Button i is drawn in the splash layout's slot i, and hover is tested against that
            // slot instead of the widget's own bounds.
            for (int i = 0; i < buttons.size(); i++) {
                Object child = buttons.get(i);
                PixelRect rect = splash.button(i);
                splashButtons.draw(canvas, style, child,
                        (String) MemberBindings.call(string, MemberBindings.call(message, child)),
                        rect, rect.contains(mouseX(args), mouseY(args)));
            }
        }));
    }

    /**
     * Every themed draw goes through here so that begin/end and the transform push/pop stay paired
     * even if drawing throws.
     */
    private void paint(Frame frame, Consumer<Canvas> draw) {
        RenderBackend backend = renderer.get();
        Canvas canvas = backend.begin(frame);
        try {
            // Scales GUI units to pixels, so a 1920-pixel frame with a GUI width of 480 draws at
            // 4.0 per unit.
            canvas.pushTransform(0, 0, (float) frame.pixelWidth() / frame.guiWidth(),
                    (float) frame.pixelHeight() / frame.guiHeight(), 0);
            try {
                draw.accept(canvas);
            } finally { canvas.popTransform(); }
        } finally { backend.end(canvas); }
    }

    /**
     * A button is recognized only when its message is translatable; literal-text buttons,
     * including the ones newButton adds, map to null.
     */
    private ThemeScreens.Action nativeAction(Object child) {
        if (!widget.isInstance(child)) return null;
        Object text = MemberBindings.call(contents, MemberBindings.call(message, child));
        if (!translation.isInstance(text)) return null;
        return switch ((String) MemberBindings.call(key, text)) {
            case "menu.singleplayer" -> ThemeScreens.Action.SINGLE;
            case "menu.multiplayer" -> ThemeScreens.Action.MULTI;
            case "menu.options" -> ThemeScreens.Action.OPTIONS;
            case "menu.quit" -> ThemeScreens.Action.QUIT;
            case "menu.online", "menu.realms" -> ThemeScreens.Action.REALMS;
            case "options.language", "narrator.button.language" -> ThemeScreens.Action.LANGUAGE;
            default -> null;
        };
    }

    /**
     * Returns false when the native menu lacks a singleplayer or multiplayer button. It rescans
     * only when the screen changed or its children no longer hold the added settings button, and
     * relayouts only when size or spacing changed.
     */
    private boolean arrange(ThemeScreens.Host session, Object screen, Frame frame) {
        List<?> widgets = (List<?>) MemberBindings.call(children, screen);
        // After rebuildWidgets or a screen change the settings button is gone from the children,
        // so the maps are rebuilt from scratch.
        if (screen != owner || !widgets.contains(controls.get(ThemeScreens.Action.SETTINGS))) {
            controls.clear();
            labels.clear();
            for (Object child : widgets) {
                ThemeScreens.Action action = nativeAction(child);
                if (action == null) continue;
                controls.put(action, child);
                labels.put(action, (String) MemberBindings.call(string, MemberBindings.call(message, child)));
            }
            // owner is left unset on this path, so the next frame scans again.
            if (!controls.containsKey(ThemeScreens.Action.SINGLE)
                    || !controls.containsKey(ThemeScreens.Action.MULTI)) return false;
            // Unrecognized widgets are hidden before the added buttons exist, so only mapped
            // native controls and the themed buttons stay visible.
            for (Object child : widgets)
                if (widget.isInstance(child) && !controls.containsValue(child))
                    MemberBindings.call(show, child, false);
            owner = screen;
            // Each added button is created at 0,0,1,1 and moved into place when the layout is
            // rebuilt below.
            for (ThemeScreens.Action action : List.of(ThemeScreens.Action.SETTINGS,
                    ThemeScreens.Action.WARDROBE, ThemeScreens.Action.ACCOUNTS,
                    ThemeScreens.Action.CHIP)) {
                Object added = newButton(screen, action.label, ignored -> session.titlePage(action));
                controls.put(action, added);
                labels.put(action, action.label);
                // Without accounts the chip button is still added and laid out but left inactive.
                if (action == ThemeScreens.Action.CHIP && !session.hasAccounts())
                    MemberBindings.call(active, added, false);
            }
            layout = null;
        }
        float spacing = session.menuStyle().spacing.getFloat();
        // Comparing spacing exactly means any change in the style value, however small, triggers a
        // relayout.
        if (layout == null || lastWidth != frame.guiWidth() || lastHeight != frame.guiHeight()
                || spacing != lastSpacing) {
            lastWidth = frame.guiWidth();
            lastHeight = frame.guiHeight();
            lastSpacing = spacing;
            layout = new ThemeScreens.Layout(lastWidth, lastHeight, spacing);
            // Each action in controls, native or added, is moved to the rectangle the layout
            // assigns to that action.
            controls.forEach((action, widget) -> moveWidget(widget, layout.buttons.get(action)));
        }
        return true;
    }

    /**
     * The casts drop any fractional part, so a rect at x 12.7 places the widget at 12.
     */
    private void moveWidget(Object widget, PixelRect rect) {
        MemberBindings.call(moveX, widget, (int) rect.x);
        MemberBindings.call(moveY, widget, (int) rect.y);
        MemberBindings.call(width, widget, (int) rect.width);
        MemberBindings.call(height, widget, (int) rect.height);
    }

    /**
     * Wraps press as the builder's press-callback interface by binding Consumer.accept to it and
     * proxying it to the builder's second parameter type; the button instance passed on press is
     * ignored by the callers here.
     */
    private Object newButton(Object screen, String name, Consumer<Object> press) {
        try {
            MethodHandle accept = MethodHandles.publicLookup().findVirtual(Consumer.class,
                    "accept", MethodType.methodType(void.class, Object.class));
            Object callback = MethodHandleProxies.asInterfaceInstance(builder.type().parameterType(1),
                    accept.bindTo(press));
            // The button is added to the screen, which is also what makes it appear in children
            // for the rescan check in arrange.
            return MemberBindings.call(add, screen, MemberBindings.call(build, MemberBindings.call(bounds,
                    MemberBindings.call(builder, MemberBindings.call(label, name), callback), 0, 0, 1, 1)));
        } catch (ReflectiveOperationException impossible) {
            throw new AssertionError(impossible);
        }
    }

    /**
     * Called on detach and when the centered style is off; rebuilding the owner screen recreates
     * its native widgets, which removes the added buttons and undoes hiding and moves.
     */
    void restore() {
        splashButtons.restore();
        if (owner != null) MemberBindings.call(rebuild, owner);
        owner = null;
        controls.clear();
        labels.clear();
        layout = null;
    }

}

/*
 * Opens game screens backed by a Screen subclass generated at run time and routes that subclass's
 * events to ScreenCallbacks. The constructor resolves every game symbol up front through
 * NameResolver and method handles, so a release whose Screen cannot be overridden fails at
 * construction. open builds a screen from a title and a weak link to dispatch, records it in owned
 * with its kind and parent, and hands it to the game's setter. dispatch forwards events only while
 * that screen is still current, and close restores the parent of an owned current screen; the
 * clipboard and multiplayer button are resolved lazily on first use.
 */
package neutron.adapter.common.screen;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.loader.fabric.FabricClientEvents;
import neutron.spi.NameResolver;
import neutron.spi.ScreenFactory;
import neutron.spi.ScreenKind;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.TextClipboard;

/** Screen bridge for release compiled against the modern Java client API. */
public final class ModernScreenFactory implements ScreenFactory, TextClipboard, AutoCloseable {
    private static final String KEYBOARD = "net/minecraft/client/Minecraft#keyboardHandler";
    private static final String CLIPBOARD_GET =
            "net/minecraft/client/KeyboardHandler#getClipboard()Ljava/lang/String;";
    private static final String CLIPBOARD_SET =
            "net/minecraft/client/KeyboardHandler#setClipboard(Ljava/lang/String;)V";

    private final ScreenProfile profile; private final ScreenCallbacks callbacks;
    /**
     * Handles resolved once in the constructor: current and setScreen are bound to the game object
     * that owns the active screen, title makes a literal Component, and constructor builds the
     * generated screen from a title and a WeakReference to receiver.
     */
    private final MethodHandle current, setScreen, title, constructor;
    private final NameResolver names; private final Object minecraft;
    /**
     * Resolved lazily by clipboard() and cached once both handles bind; stays null after a failed
     * attempt, so the next call tries again.
     */
    private Clipboard clipboard;
    /**
     * Screens opened here, held weakly; entries are pruned in open, updateMultiplayerButton and
     * dispatch once a screen is collected, or is closed and no longer current.
     */
    private final List<Owned> owned = new ArrayList<>(2);
    /**
     * Kept in a field because each screen receives it only through a WeakReference; without this
     * strong reference the method reference could be collected and the screens would lose their
     * link to dispatch.
     */
    private final BiPredicate<Object, Object[]> receiver = this::dispatch;
    /**
     * Set by bindFabricDraw; while it reports true, the draw event in dispatch skips
     * callbacks.draw so each frame is drawn by the Fabric listener only.
     */
    private BooleanSupplier fabricDrawActive = () -> false;
    private Consumer<List<Path>> dropped;
    /**
     * Set only by close; afterwards supports reports false, so open throws, and dispatch ignores
     * everything except the closed event.
     */
    private boolean closing;
    private final MemberBindings members;
    private Class<?> serverList;
    /**
     * Latched after the first UnresolvedSymbolException so later updates skip symbol resolution
     * and just clear the button.
     */
    private boolean multiplayerUnavailable;
    private MultiplayerButton multiplayerButton;
    /**
     * Supplier from the last successful updateMultiplayerButton; null whenever the button must not
     * open anything, which pressMultiplayerButton checks.
     */
    private Supplier<Runnable> multiplayerSettings;

    @Override public void onFilesDropped(
            Consumer<List<Path>> handler) {
        this.dropped = handler;
    }

    private record Clipboard(MethodHandle read, MethodHandle write) {}

    /**
     * Weak so tracking a screen does not keep it alive; removed turns true when the screen reports
     * closed, and the entry may stay while that screen is still current.
     */
    private static final class Owned extends WeakReference<Object> {
        final ScreenKind kind; final Object parent; boolean removed;
        Owned(Object screen, ScreenKind kind, Object parent) {
            super(screen); this.kind = kind; this.parent = parent;
        }
    }

    /** Symbol ids this factory needs for the given release. */
    public static List<String> symbolsNeeded(String release) {
        ScreenProfile profile = new ScreenProfile(release);
        // LinkedHashSet drops ids repeated between overrides and getters while keeping first-seen
        // order.
        var ids = new LinkedHashSet<>(List.of(
                "net/minecraft/client/gui/screens/Screen",
                "net/minecraft/client/gui/screens/Screen#<init>(Lnet/minecraft/network/chat/Component;)V",
                "net/minecraft/network/chat/Component#literal(Ljava/lang/String;)Lnet/minecraft/network/chat/MutableComponent;",
                profile.current(), profile.setter()));
        if (profile.guiOwner) ids.add("net/minecraft/client/Minecraft#gui");
        for (var override : profile.overrides) {
            ids.add(override.symbol());
            ids.addAll(profile.getters(override.event()));
        }
        return List.copyOf(ids);
    }

    public ModernScreenFactory(String release, NameResolver names, Object minecraft, ScreenCallbacks callbacks)
            throws ReflectiveOperationException {
        profile = new ScreenProfile(release); this.callbacks = Objects.requireNonNull(callbacks);
        this.names = names; this.minecraft = minecraft;
        var loader = minecraft.getClass().getClassLoader(); this.members = new MemberBindings(release, loader, names);
        var lookup = MethodHandles.publicLookup();
        var screen = load(loader, names.className("net/minecraft/client/gui/screens/Screen"));
        // Each override the generated class will emit is checked against Screen now: it must exist
        // with the same parameters and return type and be neither final, static nor abstract,
        // otherwise construction fails with NoSuchMethodException.
        for (var spec : profile.overrides) {
            var symbol = spec.symbol();
            var type = methodType(names, symbol, loader);
            Method method = screen.getMethod(names.memberName(symbol), type.parameterArray());
            int flags = method.getModifiers();
            if (method.getReturnType() != type.returnType() || Modifier.isFinal(flags) || Modifier.isStatic(flags)
                    || Modifier.isAbstract(flags))
                throw new NoSuchMethodException("Cannot override " + symbol);
            // The handles found here are discarded; the lookups only make an unresolvable getter
            // fail at construction rather than when an event arrives.
            for (var getter : profile.getters(spec.event()))
                lookup.findVirtual(load(loader, names.owner(getter)), names.memberName(getter),
                        methodType(names, getter, loader));
        }
        var title = methodType(names, "net/minecraft/client/gui/screens/Screen#<init>(Lnet/minecraft/network/chat/Component;)V",
                loader).parameterType(0);
        // The generated subclass calls this constructor, so it must be protected or public.
        int access = screen.getDeclaredConstructor(title).getModifiers();
        if (!Modifier.isProtected(access) && !Modifier.isPublic(access))
            throw new IllegalAccessException("Screen title constructor is inaccessible");
        this.title = lookup.findStatic(load(loader, names.owner(
                "net/minecraft/network/chat/Component#literal(Ljava/lang/String;)Lnet/minecraft/network/chat/MutableComponent;")),
                names.memberName("net/minecraft/network/chat/Component#literal(Ljava/lang/String;)Lnet/minecraft/network/chat/MutableComponent;"),
                methodType(names, "net/minecraft/network/chat/Component#literal(Ljava/lang/String;)Lnet/minecraft/network/chat/MutableComponent;", loader));
        // With guiOwner the setter and getter live on the object in Minecraft#gui rather than on
        // Minecraft itself; both handles are bound to that object once, so a later change of the
        // gui field is not seen.
        var owner = profile.guiOwner
                ? invoke(fieldGetter(names, "net/minecraft/client/Minecraft#gui", loader), minecraft)
                : minecraft;
        var ownerClass = load(loader, names.owner(profile.setter()));
        this.setScreen = lookup.findVirtual(ownerClass, names.memberName(profile.setter()),
                methodType(names, profile.setter(), loader)).bindTo(owner);
        var getter = profile.current();
        // With guiOwner the current screen is read through a getter method on that object,
        // otherwise directly from a field of Minecraft.
        this.current = (profile.guiOwner
                ? lookup.findVirtual(ownerClass, names.memberName(getter), methodType(names, getter, loader))
                : fieldGetter(names, getter, loader)).bindTo(owner);
        // A fresh ScreenLoader per factory lets the fixed generated class name be defined again,
        // since one loader can define a name only once; asSubclass fails if the generated class
        // does not extend Screen.
        var generated = new ScreenLoader(loader).define(ScreenBytecode.generate(profile, names))
                .asSubclass(screen);
        // Matches the constructor shape open relies on: a title Component and the WeakReference to
        // receiver.
        constructor = lookup.findConstructor(generated,
                MethodType.methodType(void.class, title, WeakReference.class));
    }

    private static final class ScreenLoader extends ClassLoader {
        /**
         * Parented to the game loader so the generated class can resolve Screen and the other game
         * types it references.
         */
        ScreenLoader(ClassLoader gameLoader) { super(gameLoader); }

        Class<?> define(byte[] bytes) {
            return defineClass("neutron.generated.ModernScreen", bytes, 0, bytes.length);
        }
    }

    private static MethodType methodType(NameResolver names, String id, ClassLoader loader) {
        return MethodType.fromMethodDescriptorString(names.descriptor(id), loader);
    }

    private static MethodHandle fieldGetter(NameResolver names, String id, ClassLoader loader)
            throws ReflectiveOperationException {
        var fieldType = MethodType.fromMethodDescriptorString("()" + names.descriptor(id), loader).returnType();
        return MethodHandles.publicLookup().findGetter(load(loader, names.owner(id)),
                names.memberName(id), fieldType);
    }

    @Override public String readText() { return (String) invoke(clipboard().read()); }
    @Override public void writeText(String value) { invoke(clipboard().write(), value); }

    private Clipboard clipboard() {
        // Only a complete pair is cached, so a failed resolution is retried on the next clipboard
        // call.
        if (clipboard != null) return clipboard;
        var loader = minecraft.getClass().getClassLoader();
        try {
            var lookup = MethodHandles.publicLookup();
            var keyboard = invoke(fieldGetter(names, KEYBOARD, loader), minecraft);
            var type = load(loader, names.owner(CLIPBOARD_GET));
            var read = lookup.findVirtual(type, names.memberName(CLIPBOARD_GET),
                    methodType(names, CLIPBOARD_GET, loader)).bindTo(keyboard);
            var write = lookup.findVirtual(type, names.memberName(CLIPBOARD_SET),
                    methodType(names, CLIPBOARD_SET, loader)).bindTo(keyboard);
            clipboard = new Clipboard(read, write);
            return clipboard;
        } catch (ReflectiveOperationException unavailable) {
            throw new IllegalStateException("Game clipboard unavailable", unavailable);
        }
    }

    private static Class<?> load(ClassLoader loader, String internalName) throws ClassNotFoundException {
        // Turns an internal name such as net/minecraft/client/Minecraft into a binary name and
        // loads it without initialising the class.
        return Class.forName(internalName.replace('/', '.'), false, loader);
    }

    /**
     * Unchecked exceptions and errors from the game pass through unchanged; only checked
     * throwables are wrapped in IllegalStateException.
     */
    private static Object invoke(MethodHandle handle, Object... args) {
        try { return handle.invokeWithArguments(args); }
        catch (RuntimeException | Error e) { throw e; }
        catch (Throwable e) { throw new IllegalStateException("Game screen operation failed", e); }
    }

    public void bindFabricDraw(BiConsumer<Supplier<?>, FabricClientEvents.Screen> register,
            BooleanSupplier active) {
        // Stored before registering so dispatch stops drawing as soon as the Fabric path is
        // active.
        fabricDrawActive = Objects.requireNonNull(active);
        register.accept(() -> invoke(current), (screen, graphics, x, y, ticks) -> {
            if (closing || !active.getAsBoolean()) return;
            var entry = ownedScreen(screen);
            // Draws only for a screen opened here that has not reported closed and is still the
            // game's current screen, so listeners left over from earlier screens do nothing.
            if (entry == null || entry.removed || invoke(current) != screen) return;
            callbacks.draw(entry.kind, graphics, x, y, ticks);
        });
    }

    public boolean supports(ScreenKind kind) { return kind != null && !closing; }

    /** Adds or clears the settings button on the multiplayer server list screen. */
    public void updateMultiplayerButton(Supplier<Runnable> settings) {
        var screen = invoke(current);
        if (!owned.isEmpty()) {
            // Drops closed entries before any return, keeping a closed entry only while it is
            // still the current screen.
            owned.removeIf(entry -> entry.removed && entry.get() != screen);
        }
        // Each of these exits clears the settings and any button already added, so a button never
        // stays clickable on a screen it no longer belongs to.
        if (closing || multiplayerUnavailable || screen == null) {
            multiplayerSettings = null;
            if (multiplayerButton != null) multiplayerButton.clear();
            return;
        }
        try {
            if (serverList == null) {
                // Resolved on first use and kept for the factory's lifetime.
                serverList = members.type(MultiplayerButton.SERVER_LIST);
            }
            // settings.get() is only probed here; a null result means nothing to open, which
            // clears the button just like a different screen does.
            if (!serverList.isInstance(screen) || settings.get() == null) {
                multiplayerSettings = null;
                if (multiplayerButton != null) multiplayerButton.clear();
                return;
            }
            // The button binds its symbols in its constructor, so it is created once and reused
            // for every server list screen.
            if (multiplayerButton == null) {
                multiplayerButton = new MultiplayerButton(members, this::pressMultiplayerButton);
            }
            multiplayerSettings = settings;
            multiplayerButton.update(screen);
        } catch (UnresolvedSymbolException missing) {
            // An unresolvable symbol disables the button for the rest of the factory's life
            // instead of failing each update.
            multiplayerUnavailable = true;
            System.err.println("[Neutron] Multiplayer settings button unavailable: " + missing);
            multiplayerSettings = null;
            if (multiplayerButton != null) multiplayerButton.clear();
        }
    }

    private void pressMultiplayerButton(Object button) {
        var parent = invoke(current);
        // Ignores clicks after close, after the settings were cleared, or from a button the
        // current screen no longer owns.
        if (closing || multiplayerSettings == null
                || !multiplayerButton.owns(parent, button)) {
            return;
        }
        Runnable open = multiplayerSettings.get();
        if (open != null) {
            // The server list screen becomes the parent, so closing the settings screen returns to
            // it.
            open(ScreenKind.CLICK_GUI, parent);
            // open can end without the settings screen current, as its finally block allows, so
            // the action runs only when it really is.
            if (isCurrent(ScreenKind.CLICK_GUI)) open.run();
        }
    }

    public void open(ScreenKind kind) { open(kind, null); }
    public void openFromCurrent(ScreenKind kind) { open(kind, invoke(current)); }

    private void open(ScreenKind kind, Object parent) {
        if (!supports(kind)) throw new IllegalStateException("Screen unavailable: " + kind);
        // Opening a kind that is already current is a no-op, so no second screen is stacked over
        // it.
        if (isCurrent(kind)) return;
        // REPLAY gets the title Replay and every other kind Neutron.
        var label = invoke(title, kind == ScreenKind.REPLAY ? "Replay" : "Neutron");
        var next = invoke(constructor, label, new WeakReference<>(receiver));
        var opening = new Owned(next, kind, parent);
        // Registered before setScreen so any event the new screen dispatches while the game
        // installs it already finds its entry.
        owned.add(opening);
        try {
            invoke(setScreen, next);
        } finally {
            // Runs even if setScreen throws: an entry whose screen did not become current is
            // dropped, then entries whose screen was collected, or that closed and are not
            // current, are pruned.
            var active = invoke(current);
            if (active != next) owned.remove(opening);
            owned.removeIf(entry -> entry.get() == null || entry.get() != active && entry.removed);
        }
    }

    private Owned ownedScreen(Object screen) {
        if (screen != null) for (var entry : owned) if (entry.get() == screen) return entry;
        return null;
    }

    public boolean isCurrent(ScreenKind kind) {
        var entry = ownedScreen(invoke(current));
        return entry != null && entry.kind == kind;
    }

    public void closeIfCurrent(ScreenKind kind) {
        var active = ownedScreen(invoke(current));
        // Returns to the parent recorded at open; for open(kind) that parent is null.
        if (active != null && active.kind == kind) invoke(setScreen, active.parent);
    }

    @Override public void close() {
        closing = true; multiplayerSettings = null;
        if (multiplayerButton != null) multiplayerButton.clear();
        var active = ownedScreen(invoke(current));
        if (active != null) {
            // Hands control back to the parent and throws IllegalStateException if an owned screen
            // is still current afterwards, leaving owned uncleared.
            invoke(setScreen, active.parent);
            if (ownedScreen(invoke(current)) != null)
                throw new IllegalStateException("Owned screen still current");
        }
        // Clearing owned makes every remaining generated screen unknown to dispatch, so all their
        // events return false from here on.
        owned.clear();
    }

    /**
     * args[0] names the event and the remaining elements are its arguments; the boolean goes back
     * to the generated screen as the dispatch result.
     */
    @SuppressWarnings("unchecked") private boolean dispatch(Object screen, Object[] args) {
        var entry = ownedScreen(screen);
        // Screens not opened here, or already closed, are never handled.
        if (entry == null || entry.removed) return false;
        var kind = entry.kind; var event = (String) args[0];
        // Handled even while closing or when the screen is no longer current, so callbacks.closed
        // still fires; removed then blocks a second delivery.
        if (event.equals("closed")) {
            entry.removed = true;
            // A closed screen that is still current keeps its entry so isCurrent and
            // closeIfCurrent still recognise it until it is replaced.
            if (invoke(current) != screen) owned.remove(entry);
            callbacks.closed(kind);
            return true;
        }
        // All other events need the factory open and the screen current.
        if (closing || invoke(current) != screen) return false;
        return switch (event) {
            case "draw" -> {
                // Reports handled even when skipped, because the Fabric listener draws instead.
                if (!fabricDrawActive.getAsBoolean()) callbacks.draw(kind, args[1], (Integer) args[2], (Integer) args[3], (Float) args[4]);
                yield true;
            }
            case "close" -> { closeIfCurrent(kind); yield true; }
            case "preedit" -> callbacks.preedit(kind, (String) args[1], (Integer) args[2]);
            case "capture" -> callbacks.inputCaptured(kind);
            // Modifiers are normalised with the profile's sdl flag before reaching callbacks.key;
            // the event name decides press versus release.
            case "press", "release" -> callbacks.key(kind, (Integer) args[1], (Integer) args[2],
                    ModernInput.normalizeModifiers((Integer) args[3], profile.sdl), event.equals("press"));
            // With records the character arrives as an Integer, otherwise as a Character widened
            // to int; with extraction no modifier element is read and 0 is passed.
            case "character" -> callbacks.character(kind,
                    profile.records ? (Integer) args[1] : (int) ((Character) args[1]).charValue(),
                    profile.extraction ? 0 : (Integer) args[2]);
            // With records args[4] supplies an extra int, otherwise 0; when a sixth element exists
            // it is passed as the final Boolean, else false.
            case "click", "up" -> callbacks.button(kind, (Double) args[1], (Double) args[2],
                    (Integer) args[3], profile.records ? (Integer) args[4] : 0, event.equals("click"),
                    args.length == 6 && (Boolean) args[5]);
            case "move" -> callbacks.move(kind, (Double) args[1], (Double) args[2]);
            // The last two elements are passed as the final two values whatever the layout,
            // because records inserts args[4] before them.
            case "drag" -> callbacks.drag(kind, (Double) args[1], (Double) args[2],
                    (Integer) args[3], profile.records ? (Integer) args[4] : 0,
                    (Double) args[args.length - 2], (Double) args[args.length - 1]);
            // With five elements args[3] is passed as well, otherwise 0; with four elements the
            // call gets 0 and args[3] as its last two values.
            case "scroll" -> callbacks.scroll(kind, (Double) args[1], (Double) args[2],
                    args.length == 5 ? (Double) args[3] : 0, (Double) args[args.length - 1]);
            case "drop" -> {
                // Drops are accepted only on the click GUI with a handler set; returning false
                // leaves them unhandled.
                if (kind != ScreenKind.CLICK_GUI || dropped == null) yield false;
                var files = new ArrayList<Path>(16);
                // Non-Path elements are skipped and collection stops at 16 paths, so dropping 20
                // files hands the first 16 to the handler.
                for (Object file : (List<?>) args[1])
                    if (file instanceof Path path && files.add(path)
                            && files.size() == 16) break;
                dropped.accept(files);
                yield true;
            }
            // Only the click GUI claims the background event.
            case "background" -> kind == ScreenKind.CLICK_GUI;
            // An event name this switch does not know fails with IllegalArgumentException.
            default -> throw new IllegalArgumentException(event);
        };
    }
}

/*
 * ModernChat drives the game's chat component through bound method handles. It re-wraps the
 * component's retained message history through an optional presentation policy and display filter,
 * then writes the resulting lines back into the component's own wrapped-line list. bind locates
 * the component and registers hooks whose callbacks all enter observe, which dispatches by hook id
 * to anchoring, rebuilding, or rewriting a hook argument in place. rebuild is the core step: it
 * maps each native message to a reused Entry, filters it, asks the policy for rows, and wraps each
 * row by running it through the component's display method. The pieces of shared state (owners,
 * entries, wrapCache, pendingAnchor) stay consistent because rebuild replaces them together, and
 * only after every row has wrapped successfully.
 */
package neutron.adapter.common.chat;

import static neutron.adapter.common.binding.MemberBindings.Kind.CONSTRUCTOR;
import static neutron.adapter.common.binding.MemberBindings.Kind.GET;
import static neutron.adapter.common.binding.MemberBindings.Kind.GET_STATIC;
import static neutron.adapter.common.binding.MemberBindings.Kind.SET;
import static neutron.adapter.common.binding.MemberBindings.Kind.STATIC;
import static neutron.adapter.common.binding.MemberBindings.Kind.VIRTUAL;
import static neutron.adapter.common.binding.MemberBindings.call;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.ChatAccess;
import neutron.spi.port.DisplayChatFilter;

public final class ModernChat implements ChatAccess, DisplayChatFilter {
    /**
     * Internal class names in slash form, concatenated with member names and descriptors when
     * binding.
     */
    static final String CHAT = "net/minecraft/client/gui/components/ChatComponent";
    static final String COMPONENT = "net/minecraft/network/chat/Component";
    static final String MUTABLE = "net/minecraft/network/chat/MutableComponent";
    static final String SIGNATURE = "Lnet/minecraft/network/chat/MessageSignature;";

    /**
     * hud is the chat component returned by getChat, the receiver of most bound handles.
     */
    private final Object client, hud;
    private final MethodHandle level, clear, endOfEntry, stripFormatting, history, lines, scroll, setScroll, unread,
            setUnread, page, refresh, display, content, signature, source, tag, tick, plain, literal, append, construct;
    /**
     * filter is bound only for "26." releases; otherwise visibilityFilter yields null and no
     * message is hidden by it.
     */
    private final MethodHandle deleted, filter, focused;
    /**
     * Null when the release is "1.20.1" or "1.21.4"; otherwise it rewrites wrapped lines when the
     * policy turns text shadow off.
     */
    private final ChatLineShadow shadow;
    /**
     * Hook ids registered by bind; available reports true only if the installer has activated
     * every one of them.
     */
    private final List<String> required = new ArrayList<>();
    private final boolean legacy;

    /**
     * Wrapped lines for one message under one decoration; a changed prefix or suffix fails matches
     * and forces a re-wrap.
     */
    private record CachedLines(String prefix, String suffix, List<Object> lines) {
        boolean matches(ChatAccess.Row row) { return prefix.equals(row.prefix) && suffix.equals(row.suffix); }
    }
    /**
     * Keyed by the native message object's identity, so two equal messages still get separate
     * entries.
     */
    private final IdentityHashMap<Object, Entry> entries = new IdentityHashMap<>();

    /**
     * Parallel to the wrapped-line list after a rebuild: element i names the row and line offset
     * that produced native line i. It is empty when not projecting.
     */
    private List<Line> owners = List.of();
    private Presentation policy;
    private Predicate<String> displayFilter;
    /**
     * System.nanoTime of the last accepted rebuild; zero makes slide return 0.
     */
    private long insertion;
    private Object currentLevel;
    /**
     * Set for the whole of rebuild so that rebuild and rememberAnchor do nothing when re-entered
     * during it.
     */
    private boolean rebuilding;
    private Line pendingAnchor;
    private final IdentityHashMap<Message, CachedLines> wrapCache = new IdentityHashMap<>();

    /**
     * Built only for messages that have a source or tag, carry no signature, and whose content is
     * not the deleted-message placeholder; otherwise the stacking key is null.
     */
    private record Key(Object component, Object source, Object tag) {}
    private record Entry(Object original, String plainText, long receivedMillis,
                         Object stackingKey) implements Message {}
    /**
     * fromBottom is the index within the row's cached lines, not a native line index.
     */
    private record Line(Row row, int fromBottom) {}

    /**
     * Every bind call can throw; bind's catch turns that into a null result.
     */
    ModernChat(MemberBindings b, Object client, Object hud, String release) {
        this.client = client;
        this.hud = hud;
        level = b.bind("net/minecraft/client/Minecraft#level", GET);
        clear = b.bind(CHAT + "#clearMessages(Z)V", VIRTUAL);
        stripFormatting = b.bind("net/minecraft/ChatFormatting#stripFormatting(Ljava/lang/String;)Ljava/lang/String;", STATIC);
        // legacy selects the older refresh name and the addMessage display signature; sourced
        // selects another package and adds a source parameter.
        legacy = release.equals("1.20.1");
        boolean sourced = release.startsWith("26.");
        String pkg = sourced ? "net/minecraft/client/multiplayer/chat/" : "net/minecraft/client/";
        String msg = pkg + "GuiMessage";
        endOfEntry = b.bind(msg + "$Line#endOfEntry()Z", VIRTUAL);
        String tagType = "L" + pkg + "GuiMessageTag;";
        String sourceType = "L" + pkg + "GuiMessageSource;";
        focused = b.bind(CHAT + "#isChatFocused()Z", VIRTUAL);
        // The shadow is built only outside "1.20.1" and "1.21.4" releases; wrapped lines are
        // passed through it when the policy disables text shadow.
        shadow = legacy || release.equals("1.21.4") ? null : new ChatLineShadow(b, pkg, sourced);
        filter = sourced ? b.bind(CHAT + "#visibleMessageFilter", GET) : null;
        history = b.bind(CHAT + "#allMessages", GET);
        lines = b.bind(CHAT + "#trimmedMessages", GET);
        scroll = b.bind(CHAT + "#chatScrollbarPos", GET);
        setScroll = b.bind(CHAT + "#chatScrollbarPos", SET);
        unread = b.bind(CHAT + "#newMessageSinceScroll", GET);
        setUnread = b.bind(CHAT + "#newMessageSinceScroll", SET);
        deleted = b.bind(CHAT + "#DELETED_CHAT_MESSAGE", GET_STATIC);
        page = b.bind(CHAT + "#getLinesPerPage()I", VIRTUAL);
        refresh = b.bind(CHAT + (legacy ? "#refreshTrimmedMessage()V" : "#refreshTrimmedMessages()V"), VIRTUAL);
        display = b.bind(CHAT + (legacy
                ? "#addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;I" + tagType + "Z)V"
                : "#addMessageToDisplayQueue(L" + msg + ";)V"), VIRTUAL);
        content = b.bind(msg + "#content()Lnet/minecraft/network/chat/Component;", VIRTUAL);
        signature = b.bind(msg + "#signature()Lnet/minecraft/network/chat/MessageSignature;", VIRTUAL);
        tick = b.bind(msg + "#addedTime()I", VIRTUAL);
        tag = b.bind(msg + "#tag()" + tagType, VIRTUAL);
        source = sourced ? b.bind(msg + "#source()" + sourceType, VIRTUAL) : null;
        // Includes the source type only when sourced, matching the two argument forms used in
        // wrap.
        construct = b.bind(msg + "#<init>(ILnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;"
                + (sourced ? sourceType : "") + tagType + ")V", CONSTRUCTOR);
        plain = b.bind(COMPONENT + "#getString()Ljava/lang/String;", VIRTUAL);
        literal = b.bind(COMPONENT + "#literal(Ljava/lang/String;)Lnet/minecraft/network/chat/MutableComponent;", STATIC);
        append = b.bind(MUTABLE + "#append(Lnet/minecraft/network/chat/Component;)Lnet/minecraft/network/chat/MutableComponent;", VIRTUAL);
    }

    /** Returns null when the chat component cannot be reached or bound. */
    public static ModernChat bind(Host host, MemberBindings b, Object client, List<HookSpec> hooks) {
        String release = host.releaseId();
        // In these releases the chat is reached through Gui#hud and then Hud#getChat, instead of
        // Gui#getChat.
        boolean splitHud = Set.of("26.2", "26.3", "26.4").contains(release);
        try {
            Object gui = call(b.bind("net/minecraft/client/Minecraft#gui", GET), client);
            if (gui == null) return null;
            Object container = splitHud
                    ? call(b.bind("net/minecraft/client/gui/Gui#hud", GET), gui) : gui;
            if (container == null) return null;
            Object hud = call(b.bind("net/minecraft/client/gui/" + (splitHud ? "Hud" : "Gui")
                    + "#getChat()Lnet/minecraft/client/gui/components/ChatComponent;", VIRTUAL), container);
            if (hud == null) return null;
            ModernChat chat = new ModernChat(b, client, hud, release);
            ChatPointer pointer = new ChatPointer(b, client, gui, hud, release, splitHud);
            // Every hook routes to observe with its id; the pointer is shared by all "mouse"
            // hooks.
            List<HookSpec> specs = ChatHooks.forRelease(release, (id, args) -> chat.observe(id, args, pointer));
            for (HookSpec spec : specs) chat.required.add(spec.id());
            hooks.addAll(specs);
            return chat;
        } catch (UnresolvedSymbolException | LinkageError unavailable) {
            host.log("Chat unavailable", unavailable);
            return null;
        }
    }

    private void observe(String id, Object[] args, ChatPointer pointer) {
        // With no policy and no filter every hook is ignored, leaving the component native.
        if (!projecting()) return;
        switch (id) {
            case "mouse" -> pointer.edge(this, args);
            case "world" -> checkLevel();
            // The level check runs first, so a world change is handled before the anchor is taken
            // from the current scroll.
            case "before-accept" -> { checkLevel(); rememberAnchor(); }
            case "before-rescale", "before-refresh" -> rememberAnchor();
            case "accept" -> {
                // The newest message sits at index 0, so an unknown object there means a message
                // arrived and must be projected. Otherwise the anchor is dropped unused.
                List<?> originals = (List<?>) call(history, hud);
                if (!originals.isEmpty() && !entries.containsKey(originals.get(0))) rebuild(true);
                else pendingAnchor = null;
            }
            // Zeroing insertion stops any slide offset.
            case "clear" -> { insertion = 0; pendingAnchor = null; rebuild(false); }
            case "refresh", "font" -> rebuild(false);
            case "scale" -> {
                // Hook arguments are replaced in place through args; the scale arrives as Double
                // and goes back as a double after policy.scale.
                if (policy != null) args[0] = (double) policy.scale(((Double) args[0]).floatValue());
            }
            case "line-limit", "history-limit" -> { if (policy != null) args[0] = limit(); }
            case "slide" -> {
                // Adds the slide offset only while unfocused and after an accepted message.
                if (policy != null) args[0] = (Float) args[0] + slide((Boolean) call(focused, hud));
            }
            case "background" -> { if (policy != null) args[0] = policy.background((Integer) args[0]); }
            case "shadow" -> { if (policy != null) args[0] = policy.textShadow() ? 1 : 0; }
            // Any id outside this set is a programming error.
            default -> throw new IllegalArgumentException(id);
        }
    }

    @Override public boolean available(HookInstaller installer) {
        return required.stream().allMatch(installer::active);
    }

    private void checkLevel() {
        Object next = call(level, client);
        // Identity comparison; it also matches when both are null.
        if (currentLevel == next) return;
        currentLevel = next;
        // With a policy the component's clearMessages(false) runs; with only a filter the history
        // is rebuilt.
        if (policy != null) call(clear, hud, false);
        else rebuild(false);
    }

    /* Remembers the projected line at the current scroll position so a later rebuild can keep it in view. */
    private void rememberAnchor() {
        if (!projecting() || rebuilding || pendingAnchor != null) return;
        int position = (Integer) call(scroll, hud);
        // Position 0 is the bottom, so there is nothing to keep. A position outside owners has no
        // projected line.
        if (position <= 0 || position >= owners.size()) return;
        pendingAnchor = owners.get(position);
    }

    private boolean projecting() { return policy != null || displayFilter != null; }

    @Override public void setPresentation(Presentation next) { updatePresentation(next, displayFilter); }

    @Override public void hideWhen(Predicate<String> next) { updatePresentation(policy, next); }

    @Override public void restorePresentation() { updatePresentation(null, null); }

    private void updatePresentation(Presentation next, Predicate<String> nextFilter) {
        // Nothing is projecting and nothing is requested, so the component is left untouched.
        if (!projecting() && next == null && nextFilter == null) return;
        // Records the level on entry so the next "world" hook doesn't see a change.
        if (!projecting()) currentLevel = call(level, client);
        rememberAnchor();
        policy = next;
        displayFilter = nextFilter;
        List<?> originals = (List<?>) call(history, hud);
        int retained = limit();
        // Trims the native history in place; for example, 150 messages with a limit of 100 drops
        // indices 100 to 149.
        if (originals.size() > retained) originals.subList(retained, originals.size()).clear();
        wrapCache.clear();
        // Leaving projection returns wrapping to the native refresh, then maps the anchor onto the
        // native lines.
        if (!projecting()) {
            owners = List.of();
            entries.clear();
            insertion = 0;
            int position = (Integer) call(scroll, hud);
            // let the native chat re-wrap its history, then restore the scroll position
            call(setScroll, hud, 0);
            call(refresh, hud);
            if (pendingAnchor != null) {
                position = nativePosition(pendingAnchor, position);
            }
            currentLevel = null;
            // The largest scroll that still fills a page: for example, 40 lines and a 10-line page
            // give 30, so a position of 35 is clamped to 30.
            int max = ((List<?>) call(lines, hud)).size() - (Integer) call(page, hud);
            int restored = Math.max(0, Math.min(position, max));
            call(setScroll, hud, restored);
            // At the bottom nothing is unread.
            if (restored == 0) call(setUnread, hud, false);
            pendingAnchor = null;
        } else rebuild(false);
    }

    /* Finds the index of the anchored line in the native wrapping, or returns the fallback
     * when the anchor's message is no longer shown. */
    private int nativePosition(Line anchor, int fallback) {
        // Walks wrapped lines alongside the history. Each endOfEntry line advances the history
        // iterator past messages the visibility filter rejects, and resets the offset within the
        // message.
        Object target = ((Entry) anchor.row.message).original;
        Iterator<?> originals = ((List<?>) call(history, hud)).iterator();
        List<?> wrapped = (List<?>) call(lines, hud);
        Predicate<Object> visible = visibilityFilter();
        Object original = null;
        int offset = 0;
        for (int i = 0; i < wrapped.size(); i++) {
            if ((Boolean) call(endOfEntry, wrapped.get(i))) {
                do {
                    if (!originals.hasNext()) return fallback;
                    original = originals.next();
                } while (visible != null && !visible.test(original));
                offset = 0;
            }
            // Falls back to the target's latest line seen if the message wraps to fewer lines than
            // fromBottom.
            if (original == target) {
                fallback = i;
                if (offset >= anchor.fromBottom) return i;
            }
            offset++;
        }
        return fallback;
    }
    private Predicate<Object> visibilityFilter() {
        return filter == null ? null : (Predicate<Object>) call(filter, hud);
    }

    /**
     * A single value caps both the retained history and the number of projected lines; it is 100
     * without a policy.
     */
    private int limit() { return policy == null ? 100 : policy.historyLimit(); }

    private float slide(boolean focused) {
        return policy == null || focused || insertion == 0 ? 0
                : policy.slide(System.nanoTime() - insertion);
    }

    String copy(int nativeLineIndex, int button, boolean pressed) {
        // Maps a native line index through owners; an index outside it gives a null row, and the
        // policy still decides.
        if (policy == null) return null;
        Row hit = nativeLineIndex >= 0 && nativeLineIndex < owners.size()
                ? owners.get(nativeLineIndex).row : null;
        return policy.textToCopy(hit, button, pressed);
    }

    /**
     * Re-wraps the retained history through the current presentation and display filter,
     * keeping the anchored line in view.
     */
    void rebuild(boolean accepted) {
        if (!projecting() || rebuilding) return;
        rebuilding = true;
        try {
            List<Object> originals = (List<Object>) call(history, hud);
            List<Object> wrapped = (List<Object>) call(lines, hud);
            int previous = (Integer) call(scroll, hud);
            boolean hadUnread = (Boolean) call(unread, hud);
            Line anchor = pendingAnchor;
            pendingAnchor = null;
            // Without a remembered anchor, the line under the current scroll from the last
            // projection is used.
            if (anchor == null && previous > 0 && previous < owners.size())
                anchor = owners.get(previous);
            // An accepted rebuild keeps cached wraps so only new messages are wrapped again; other
            // causes, including font and refresh hooks, re-wrap everything.
            if (!accepted) wrapCache.clear();
            IdentityHashMap<Message, CachedLines> rendered = new IdentityHashMap<>();
            IdentityHashMap<Object, Entry> current = new IdentityHashMap<>();
            List<Entry> input = new ArrayList<>();
            List<Entry> shown = new ArrayList<>();
            long now = accepted ? System.currentTimeMillis() : 0;
            Predicate<Object> visible = visibilityFilter();
            for (Object original : originals) {
                // Reusing entries keeps receivedMillis and the stacking key stable across
                // rebuilds.
                Entry entry = entries.get(original);
                if (entry == null) {
                    Object text = call(content, original);
                    Object messageTag = call(tag, original);
                    Object origin = source == null ? null : call(source, original);
                    boolean identifiable = origin != null || messageTag != null;
                    Object key = identifiable && call(signature, original) == null
                            && text != call(deleted) ? new Key(text, origin, messageTag) : null;
                    entry = new Entry(original,
                            (String) call(stripFormatting, call(plain, text)),
                            original == originals.get(0) ? now : 0, key);
                }
                // Hidden messages are still recorded, so they aren't mistaken for new messages on
                // the next accept.
                current.put(original, entry);
                if (visible != null && !visible.test(original)) continue;
                shown.add(entry);
                if (displayFilter == null || !displayFilter.test(entry.plainText())) input.add(entry);
            }
            // without a projected line to anchor to, derive one from the native wrapping
            if (anchor == null && owners.isEmpty() && previous > 0 && previous < wrapped.size()) {
                int message = -1;
                int bottom = 0;
                for (int i = 0; i <= previous; i++) {
                    if ((Boolean) call(endOfEntry, wrapped.get(i))) { message++; bottom = i; }
                }
                if (message >= 0 && message < shown.size())
                    anchor = new Line(new Row(shown.get(message), "", ""), previous - bottom);
            }
            List<Row> rows = policy == null
                    ? input.stream().map(entry -> new Row(entry, "", "")).toList()
                    : policy.rows(List.copyOf(input));
            List<Object> result = new ArrayList<>();
            List<Line> links = new ArrayList<>();
            // Snapshot restored if wrapping fails partway.
            List<Object> before = new ArrayList<>(wrapped);
            int lineLimit = limit();
            int anchorIndex = previous;
            try {
                for (Row row : rows) {
                    if (result.size() >= lineLimit) break;
                    CachedLines cached = wrapCache.get(row.message);
                    if (cached == null || !cached.matches(row)) {
                        // Wraps one message by emptying the native list, resetting scroll, calling
                        // the display method, and keeping exactly the lines it produced.
                        wrapped.clear();
                        call(setScroll, hud, 0);
                        wrap(row);
                        if (shadow != null && policy != null && !policy.textShadow())
                            wrapped.replaceAll(shadow::apply);
                        cached = new CachedLines(row.prefix, row.suffix, List.copyOf(wrapped));
                    }
                    rendered.put(row.message, cached);
                    for (int i = 0; i < cached.lines.size() && result.size() < lineLimit; i++) {
                        // Updated for every line up to fromBottom, so it ends on that line or on
                        // the message's last line.
                        if (anchor != null && anchor.row.message == row.message && i <= anchor.fromBottom) anchorIndex = result.size();
                        links.add(new Line(row, i));
                        result.add(cached.lines.get(i));
                    }
                }
            } catch (RuntimeException | Error failure) {
                // Restores the component's lines and scroll, and leaves the projection state
                // untouched.
                wrapped.clear();
                wrapped.addAll(before);
                call(setScroll, hud, previous);
                throw failure;
            } finally {
                // Display calls may change the unread flag, so it is always reset to its value
                // before wrapping.
                call(setUnread, hud, hadUnread);
            }
            // Commit: the native list and every projection map are replaced together.
            wrapped.clear();
            wrapped.addAll(result);
            owners = links;
            // Replacing the cache with rendered drops messages that are no longer shown.
            wrapCache.clear();
            wrapCache.putAll(rendered);
            entries.clear();
            entries.putAll(current);
            if (accepted) insertion = System.nanoTime();
            // Clamped to a scroll that still fills a page.
            call(setScroll, hud, Math.max(0, Math.min(anchorIndex,
                    result.size() - (Integer) call(page, hud))));
        } finally {
            rebuilding = false;
        }
    }

    private void wrap(Row row) {
        Object original = ((Entry) row.message).original;
        Object text = call(content, original);
        Object signed = call(signature, original);
        Object added = call(tick, original);
        Object metadata = call(tag, original);
        Object displayed = original;
        // Undecorated rows pass the original message through unchanged.
        if (!row.prefix.isEmpty() || !row.suffix.isEmpty()) {
            // The decorated text is literal(prefix) with the content and then literal(suffix)
            // appended.
            Object decorated = call(literal, row.prefix);
            call(append, decorated, text);
            if (!row.suffix.isEmpty()) call(append, decorated, call(literal, row.suffix));
            text = decorated;
            if (!legacy) {
                // Builds a new message with the original's tick, signature, tag and, when sourced,
                // source, carrying the decorated text.
                displayed = source == null ? call(construct, added, text, signed, metadata)
                        : call(construct, added, text, signed, call(source, original), metadata);
            }
        }
        // The legacy display takes the parts separately, with true as its final argument.
        if (legacy) call(display, hud, text, signed, added, metadata, true);
        else call(display, hud, displayed);
    }
}

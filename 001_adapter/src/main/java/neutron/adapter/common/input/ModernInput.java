/*
 * Translates native key and mouse events into binding codes and tracks which bindings are held. It
 * queues press and release edges that tick delivers later during gameplay. Keys held while a
 * screen opens or closes are set aside until they are released, so they never count as a fresh
 * press. enableControls optionally adds the vanilla Controls integration through VanillaMappings
 * and ControlsReads, and register needs that integration to have succeeded.
 */
package neutron.adapter.common.input;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;
import java.util.function.IntSupplier;

import neutron.spi.Host;
import neutron.spi.InputBackend;
import neutron.spi.NameResolver;
import neutron.spi.QuickplayKeyEvents;
import neutron.spi.ScreenKeyEvents;
import neutron.spi.SessionEvents;

public final class ModernInput implements InputBackend, AutoCloseable {
    private record Edge(int binding, boolean down) {}

    private final KeyTranslations keys;
    /**
     * held holds every binding currently down. heldAcrossScreen holds the subset that was down at
     * the last gameplay invalidation and has not been released since.
     */
    private final Set<Integer> held = new HashSet<>();
    private final Set<Integer> heldAcrossScreen = new HashSet<>();

    private final ArrayDeque<Edge> edges = new ArrayDeque<>();
    private Consumer<IntPredicate> socialClicks;
    private VanillaMappings mappings;
    private ControlsReads reads;
    private boolean closed;
    private boolean screenOpen;

    public ModernInput(String release) throws ReflectiveOperationException {
        // The KeyTranslations flag is true only for releases 26.3 and 26.4. That flag later
        // selects the modifier and repeat encodings through keys.sdl.
        this(new KeyTranslations("26.3".equals(release) || "26.4".equals(release)));
    }

    public ModernInput(Host host, NameResolver names) throws ReflectiveOperationException {
        this(host.releaseId());
        try {
            socialClicks = VanillaMappings.bindSocialClicks(
                    names, host.clientClass().getClassLoader(), keys);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            host.log("Quickplay Social Interactions key unavailable", failure);
        }  // optional vanilla binding: absence must not fail load
    }

    ModernInput(KeyTranslations keys) {
        this.keys = keys;
    }

    /** Installs vanilla Controls mapping access. */
    public void enableControls(Host host, NameResolver names, Runnable invalidateControls) throws Exception {
        if (reads != null || closed) {
            throw new IllegalStateException("Controls already enabled or session closed");
        }
        String release = host.releaseId();
        var candidate = new VanillaMappings(names,
                host.clientClass().getClassLoader(),
                keys,
                "1.20.1".equals(release) || "1.21.4".equals(release),
                host.loader(),
                invalidateControls);
        // mappings is assigned only after install succeeds. On failure the transformer is closed,
        // a cleanup error is attached as suppressed, and the original failure is rethrown.
        reads = new ControlsReads(host, names, candidate::view);
        try {
            reads.install();
            mappings = candidate;
        } catch (Exception | Error failure) {
            try {
                reads.close();
                reads = null;
            } catch (Exception cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw failure;
        }
    }

    @Override
    public OptionalInt nativeKey(int binding) {
        return keys.toKey(binding);
    }

    @Override
    public OptionalInt keyboardBinding(int physicalKey) {
        return keys.fromKey(physicalKey);
    }

    @Override
    public OptionalInt mouseBinding(int nativeButton) {
        return keys.fromButton(nativeButton);
    }

    @Override
    public int modifiers(int raw) {
        return normalizeModifiers(raw, keys.sdl);
    }

    /**
     * In SDL mode each pair of bits folds into one flag: bits 0–1 give 1, bits 6–7 give 2, bits
     * 8–9 give 4, and bits 10–11 give 8. For example, raw 64 gives 2. Otherwise only the low four
     * bits are kept.
     */
    public static int normalizeModifiers(int raw, boolean sdl) {
        if (!sdl) return raw & 15;
        return ((raw & 3) == 0 ? 0 : 1) | ((raw & 192) == 0 ? 0 : 2)
                | ((raw & 768) == 0 ? 0 : 4) | ((raw & 3072) == 0 ? 0 : 8);
    }

    @Override
    public boolean repeat(int action) {
        // A repeat is action -1 in SDL mode and 2 otherwise.
        return action == (keys.sdl ? -1 : 2);
    }

    public boolean observeKey(SessionEvents events, int physicalKey, int action, int rawModifiers,
            boolean gameplay) {
        OptionalInt binding = keyboardBinding(physicalKey);
        observe(binding, action, gameplay);
        // Presses are offered to the screen's key handling, which may consume them.
        return !closed
                && action == 1
                && binding.isPresent()
                && events instanceof ScreenKeyEvents keys
                && keys.consumeNativeKey(binding.getAsInt(), true, false,
                modifiers(rawModifiers));
    }

    public void observeButton(int nativeButton, int action, boolean gameplay) {
        observe(mouseBinding(nativeButton), action, gameplay);
    }

    private void observe(OptionalInt translated, int action, boolean gameplay) {
        // Only press (1) and release (0) count. An edge exists only when held actually changes, so
        // a duplicate press or a release of a key that is not held queues nothing. A release of a
        // key held across a screen change is swallowed, and edges are queued only during gameplay.
        if (closed || translated.isEmpty() || (action != 0 && action != 1)) return;
        int code = translated.getAsInt();
        boolean down = action == 1;
        boolean edge = down ? held.add(code) : held.remove(code);
        if (!down && heldAcrossScreen.remove(code)) return;
        if (edge && gameplay) edges.addLast(new Edge(code, down));
    }

    @Override
    public void setScreenOpen(boolean open) {
        // Both opening and closing a screen move the current held keys aside and drop queued
        // edges.
        if (screenOpen != open) {
            invalidateGameplay();
            screenOpen = open;
        }
    }

    @Override
    public void invalidateGameplay() {
        heldAcrossScreen.addAll(held);
        edges.clear();
    }

    @Override
    public void reset() {
        held.clear();
        heldAcrossScreen.clear();
        edges.clear();
    }

    @Override
    public void beforeVanillaTick(SessionEvents events) {
        if (closed || socialClicks == null || !(events instanceof QuickplayKeyEvents quickplay)) return;
        // A binding counts when it is held or has a queued press and Quickplay claims it.
        socialClicks.accept(binding -> (down(binding)
                || edges.stream().anyMatch(edge -> edge.down && edge.binding == binding))
                && quickplay.claimsQuickplayKey(binding));
    }

    @Override
    public void tick(SessionEvents events, BooleanSupplier gameplay) {
        var presses = new HashMap<Integer, Integer>();
        while (!edges.isEmpty()) {
            Edge edge = edges.removeFirst();
            // Every edge is drained. gameplay is checked again per edge, so once it turns false,
            // for example during an events.key call, the remaining edges are dropped. Presses are
            // counted per binding for mappings.tick.
            if (!gameplay.getAsBoolean()) continue;
            if (edge.down) presses.merge(edge.binding, 1, Integer::sum);
            events.key(edge.binding, edge.down, false);
        }
        if (mappings != null) mappings.tick(presses, gameplay);
    }

    @Override
    public boolean down(int binding) {
        // While a screen is open every held binding counts as down. After it closes, a binding
        // held across the change stays up until it is released and pressed again.
        return held.contains(binding)
                && (screenOpen || !heldAcrossScreen.contains(binding));
    }

    @Override
    public String displayName(int binding) {
        return keys.name(binding);
    }

    @Override
    public AutoCloseable register(String label, int defaultBinding, IntSupplier configured,
            IntConsumer changed, Runnable pressed) throws Exception {
        if (mappings == null || closed) throw new UnsupportedOperationException(
                "Vanilla Controls hooks unavailable");
        return mappings.register(label, defaultBinding, configured, changed, pressed);
    }

    @Override
    public void close() throws Exception {
        // closed is set first so observe, beforeVanillaTick and register stop acting before
        // mappings and reads are torn down.
        closed = true;
        socialClicks = null;
        reset();
        if (mappings != null) mappings.close();
        mappings = null;
        if (reads != null) reads.close();
        reads = null;
    }
}

/*
 * The one entry point that hooks inserted by the modern adapters (HookPatch and the site helpers
 * beside it) call: observe(session, id, values) with the session string the hooks were installed
 * under, the hook id and an Object array of the captured values. It hands the array to the observer
 * registered for that session and id, which may replace elements in place; the patched code reads
 * the elements it needs back afterwards. With no observer registered the array comes back
 * untouched, so the game goes on with its own values.
 *
 * API for the hook installer (ModernHookInstaller):
 *   register(session, id, observer)  observer receives every values array of that pair; it
 *                                    replaces an observer registered earlier for the same pair.
 *   unregister(session, id)          removes it; later calls for that pair are ignored.
 * The installer adapts its HookSpec.Observer, for example
 *   register(session, spec.id(), values -> spec.observer().accept(events, values)).
 * Observers run on the thread of the hooked game code; an exception an observer throws reaches
 * that code, so the installer wraps observers that must not fail the game.
 */
package neutron.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/** Routes captured hook values to the observer registered per session and hook id. */
public final class ModernEventBridgeV1 {

    /** Observers by session, then by hook id. */
    private static final Map<String, Map<String, Consumer<Object[]>>> OBSERVERS =
            new ConcurrentHashMap<>();

    private ModernEventBridgeV1() {
    }

    /** Called from patched game code: hands values to the observer of session and id, if any. */
    public static void observe(String session, String id, Object[] values) {
        Map<String, Consumer<Object[]>> hooks = OBSERVERS.get(session);
        Consumer<Object[]> observer = hooks == null ? null : hooks.get(id);
        if (observer != null) observer.accept(values);
    }

    /** Registers observer for the hook id of session, replacing any earlier one for that pair. */
    public static void register(String session, String id, Consumer<Object[]> observer) {
        OBSERVERS.compute(session, (key, hooks) -> {
            Map<String, Consumer<Object[]>> next = hooks == null ? new ConcurrentHashMap<>() : hooks;
            next.put(id, observer);
            return next;
        });
    }

    /** Removes the observer of the hook id of session; a pair with none is left as it is. */
    public static void unregister(String session, String id) {
        OBSERVERS.computeIfPresent(session, (key, hooks) -> {
            hooks.remove(id);
            return hooks.isEmpty() ? null : hooks;
        });
    }
}

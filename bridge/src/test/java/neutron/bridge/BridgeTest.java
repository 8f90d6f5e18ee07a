/*
 * Checks that Bridge's static entry points reach the running core's Handler with the game's
 * arguments, that a failing handler method goes to that handler's onHookError instead of out to
 * the game (a boolean entry point then answers false), and that with no handler nothing is called.
 */
package neutron.bridge;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BridgeTest {

    private final List<String> calls = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();

    /** A handler recording each call; the method named failing throws failure. */
    private Bridge.Handler handler(String failing, RuntimeException failure) {
        return (Bridge.Handler) Proxy.newProxyInstance(Bridge.Handler.class.getClassLoader(),
                new Class<?>[] {Bridge.Handler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onHookError")) {
                        errors.add((Throwable) args[0]);
                        return null;
                    }
                    calls.add(method.getName() + (args == null ? "" : List.of(args)));
                    if (method.getName().equals(failing)) throw failure;
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }

    @AfterEach
    void detach() {
        Bridge.handler = null;
    }

    @Test
    void entryPointsForwardToTheHandler() {
        Object button = new Object();
        Bridge.handler = handler(null, null);
        Bridge.tick();
        Bridge.renderHud(0.25F);
        Bridge.keyboardEvent(true);
        Bridge.keyboardEvent(false);
        assertTrue(Bridge.replayMenuClick(button));
        assertEquals(List.of("onTick", "renderHud[0.25]", "onMouseEvent", "onKeyboardEvent",
                "replayMenuClick[" + button + "]"), calls);
        assertEquals(List.of(), errors);
    }

    @Test
    void handlerFailureGoesToOnHookErrorNotToTheGame() {
        IllegalStateException failure = new IllegalStateException("hook broke");
        Bridge.handler = handler("onTick", failure);
        assertDoesNotThrow(Bridge::tick);
        assertEquals(1, errors.size());
        assertSame(failure, errors.get(0));

        Bridge.handler = handler("replayMenuClick", failure);
        assertFalse(Bridge.replayMenuClick(new Object()));
        assertEquals(2, errors.size());
        assertSame(failure, errors.get(1));
    }

    @Test
    void withoutHandlerNothingIsCalled() {
        Bridge.handler = null;
        Bridge.tick();
        Bridge.renderHud(1F);
        Bridge.keyboardEvent(true);
        assertFalse(Bridge.replayMenuClick(new Object()));
        assertEquals(List.of(), calls);
    }
}

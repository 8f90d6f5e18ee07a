/*
 * Installs hook specs into a small class of the test's own through ModernHookInstaller, with the
 * real Instrumentation Byte Buddy's agent attaches: a capturing hook at every return and an entry
 * gate that answers for the method. It calls the patched method, checks what the observers got
 * and what the method returned, restores, and checks the method behaves as before. A second test
 * checks that an optional spec that can't attach stays inactive with its reason and a mandatory
 * one fails install with the class left as it was. Host and names are TestGame's.
 */
package neutron.adapter.common.events;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import neutron.adapter.common.TestGame;
import neutron.spi.Frame;
import neutron.spi.NameResolver;
import neutron.spi.ScreenKind;
import neutron.spi.SessionEvents;
import org.junit.jupiter.api.Test;

class ModernHookInstallerTest {
    static final String TARGET = "neutron/adapter/common/events/ModernHookInstallerTest$Target";
    /** Symbols are the test's own runtime names. */
    private static final NameResolver NAMES = TestGame.names(Map.of());

    /** The class the hooks go into. */
    static final class Target {
        final int base = 100;

        int combine(int x, long y) {
            if (x < 0) return -1;
            return base + x + (int) y;
        }

        int answer(String question) {
            return question.length();
        }
    }

    @Test
    void patchedMethodsReachTheObserversUntilRestored() throws Exception {
        var captured = new ArrayList<Object[]>();
        var events = new Events();
        var installer = new ModernHookInstaller(TestGame.host("test", Target.class), NAMES, List.of(
                new HookSpec("combine", TARGET + "#combine(IJ)I", HookSpec.Site.NORMAL_RETURNS, 2,
                        List.of(HookSpec.RECEIVER, 0, 1), true, (session, values) -> {
                            assertEquals(events, session);
                            captured.add(values.clone());
                        }),
                new HookSpec("answer", TARGET + "#answer(Ljava/lang/String;)I", HookSpec.Site.BLOCKED_HOST, 1,
                        List.of(0), true, (session, values) -> {
                            if ("meaning".equals(values[1])) values[0] = 42;
                        })));
        var target = new Target();

        installer.install(events);
        assertTrue(installer.active("combine"));
        assertTrue(installer.active("answer"));
        assertNull(installer.unavailableReason("combine"));
        assertEquals(105, target.combine(2, 3L));
        assertEquals(-1, target.combine(-7, 9L));
        assertEquals(2, captured.size());
        assertArrayEquals(new Object[] {target, 2, 3L}, captured.get(0));
        assertArrayEquals(new Object[] {target, -7, 9L}, captured.get(1));
        assertEquals(42, target.answer("meaning"));
        assertEquals(4, target.answer("four"));

        installer.restore();
        assertFalse(installer.active("combine"));
        assertEquals(105, target.combine(2, 3L));
        assertEquals(7, target.answer("meaning"));
        assertEquals(2, captured.size());
    }

    @Test
    void specsThatCannotAttach() throws Exception {
        var optional = new HookSpec("missing", TARGET + "#absent()V", HookSpec.Site.ENTRY, 1, List.of(), false,
                (session, values) -> { });
        var wrongCount = new HookSpec("count", TARGET + "#answer(Ljava/lang/String;)I", HookSpec.Site.NORMAL_RETURNS,
                3, List.of(), true, (session, values) -> values[0] = "patched");
        var answer = new HookSpec("answer", TARGET + "#answer(Ljava/lang/String;)I", HookSpec.Site.BLOCKED_HOST, 1,
                List.of(), false, (session, values) -> values[0] = 0);

        var installer = new ModernHookInstaller(TestGame.host("test", Target.class), NAMES, List.of(optional, answer));
        installer.install(new Events());
        assertFalse(installer.active("missing"));
        assertNotNull(installer.unavailableReason("missing"));
        assertTrue(installer.active("answer"));
        assertEquals(0, new Target().answer("meaning"));
        installer.restore();

        var failing = new ModernHookInstaller(TestGame.host("test", Target.class), NAMES, List.of(answer, wrongCount));
        var failure = assertThrows(IllegalStateException.class, () -> failing.install(new Events()));
        assertTrue(failure.getMessage().contains("expected 3 sites, found 1"), failure.getMessage());
        assertFalse(failing.active("answer"));
        assertEquals(7, new Target().answer("meaning"));
    }

    /** Events the hooks are installed with; the test only compares them by identity. */
    private static final class Events implements SessionEvents {
        @Override public void tick() { }
        @Override public void key(int binding, boolean press, boolean alt) { }
        @Override public void text(int code) { }
        @Override public void pointer(float x, float y, int button, boolean press) { }
        @Override public void scroll(float x, float y, double amount) { }
        @Override public void captureScreen(Runnable renderer) { }
        @Override public void hud(Frame frame) { }
        @Override public void screen(ScreenKind kind, Frame frame, float mouseX, float mouseY) { }
        @Override public void closed(ScreenKind screen) { }
        @Override public void resourcesReloaded() { }
    }
}

/*
 * Checks that ModernEventBridgeV1 hands the values of an observe call to the observer registered
 * for that session and hook id only, and that what the observer writes into the array is what
 * the patched code reads back.
 */
package neutron.bridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModernEventBridgeV1Test {

    @Test
    void observerReceivesOnlyItsSessionAndHook() {
        List<Object[]> received = new ArrayList<>();
        ModernEventBridgeV1.register("session-a", "tick", values -> {
            received.add(values.clone());
            values[0] = Boolean.TRUE;
        });
        try {
            Object[] values = {1.5F, "hud"};
            ModernEventBridgeV1.observe("session-a", "tick", values);
            ModernEventBridgeV1.observe("session-a", "key", new Object[] {2});
            ModernEventBridgeV1.observe("session-b", "tick", new Object[] {3});

            assertEquals(1, received.size());
            assertArrayEquals(new Object[] {1.5F, "hud"}, received.get(0));
            assertEquals(Boolean.TRUE, values[0]);
        } finally {
            ModernEventBridgeV1.unregister("session-a", "tick");
        }
        ModernEventBridgeV1.observe("session-a", "tick", new Object[] {4});
        assertEquals(1, received.size());
    }
}

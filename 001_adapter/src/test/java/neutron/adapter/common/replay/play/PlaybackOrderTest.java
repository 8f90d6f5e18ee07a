/*
 * Walks PlaybackOrder through the packet order of a recording: configuration data before FINISH,
 * the JOIN before any world packet, and a reconfiguration back to the configuration phase that
 * needs a new join; packets out of that order and frames of the wrong phase fail. Protocol 763
 * has no configuration phase and starts in PLAY.
 */
package neutron.adapter.common.replay.play;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import neutron.spi.port.ReplayPlayback.Phase;

class PlaybackOrderTest {

    @Test
    void configurationThenJoinThenWorld() throws IOException {
        PlaybackOrder order = new PlaybackOrder(769);
        order.requirePhase(Phase.CONFIGURATION);
        assertThrows(IOException.class, () -> order.requirePhase(Phase.PLAY));
        assertThrows(IOException.class, () -> order.decoded(PlaybackOrder.Event.JOIN));
        order.decoded(PlaybackOrder.Event.REGISTRY);
        order.decoded(PlaybackOrder.Event.CONFIG_DATA);
        order.decoded(PlaybackOrder.Event.SKIP);
        order.decoded(PlaybackOrder.Event.FINISH);

        order.requirePhase(Phase.PLAY);
        assertThrows(IOException.class, () -> order.requirePhase(Phase.CONFIGURATION));
        assertThrows(IOException.class, () -> order.decoded(PlaybackOrder.Event.WORLD));
        assertThrows(IOException.class, () -> order.decoded(PlaybackOrder.Event.REGISTRY));
        assertFalse(order.joined);
        order.decoded(PlaybackOrder.Event.JOIN);
        assertTrue(order.joined);
        order.decoded(PlaybackOrder.Event.WORLD);

        order.decoded(PlaybackOrder.Event.RECONFIGURE);
        assertFalse(order.joined);
        order.requirePhase(Phase.CONFIGURATION);
        assertThrows(IOException.class, () -> order.decoded(PlaybackOrder.Event.WORLD));
        order.decoded(PlaybackOrder.Event.FINISH);
        order.decoded(PlaybackOrder.Event.JOIN);
        assertTrue(order.joined);
    }

    @Test
    void legacyStartsInPlay() throws IOException {
        PlaybackOrder order = new PlaybackOrder(763);
        order.requirePhase(Phase.PLAY);
        assertThrows(IOException.class, () -> order.requirePhase(Phase.LOGIN));
        assertThrows(IOException.class, () -> order.decoded(PlaybackOrder.Event.FINISH));
        assertThrows(IOException.class, () -> order.decoded(PlaybackOrder.Event.RECONFIGURE));
        order.decoded(PlaybackOrder.Event.JOIN);
        order.decoded(PlaybackOrder.Event.WORLD);
    }
}

/*
 * A render gamma override through GammaPort on options of the test's own: the game's render read
 * of the gamma option sees the override, while the options' save, which reads every option the
 * same way, writes the user's gamma; once the owner is released the render read is the user's
 * again.
 */
package neutron.adapter.common.binding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import neutron.adapter.common.TestGame;

class GammaSaveTest {
    public static class Option {
        private Object value;

        Option(Object value) {
            this.value = value;
        }

        public Object get() {
            return value;
        }

        public void set(Object value) {
            this.value = value;
        }
    }

    public static class Options {
        public final Option gamma = new Option(0.5);
        public final List<Object> saved = new ArrayList<>();

        public Option gamma() {
            return gamma;
        }

        public void save() {
            saved.add(gamma.get());
        }
    }

    public static class Client {
        public final Options options = new Options();

        /** The game's render read of the gamma option. */
        public Object renderGamma() {
            return options.gamma().get();
        }
    }

    @Test
    void savingKeepsTheUsersGamma() {
        var names = TestGame.names(Map.of("net/minecraft/client/Minecraft", Client.class,
                "net/minecraft/client/Options", Options.class,
                "net/minecraft/client/OptionInstance", Option.class));
        var host = TestGame.host("26.2", Client.class);
        var client = new Client();
        var port = new GammaPort(new MemberBindings(host, names), client, false, host, names);
        var owner = port.overrideGamma(8.0);
        try {
            assertEquals(8.0, client.renderGamma());
            client.options.save();
            assertEquals(List.of(0.5), client.options.saved);
            assertEquals(8.0, client.renderGamma());
        } finally {
            owner.run();
        }
        assertEquals(0.5, client.renderGamma());
    }
}

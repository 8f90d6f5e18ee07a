/*
 * Checks the settings file as the 1.8.9 start uses it: a profile path chosen through
 * ProfileDestination, module settings written and saved (only when changed), and read back by a
 * fresh Config as a later start would.
 */
package neutron.core.module.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neutron.core.adapter.session.ProfileDestination;
import neutron.core.module.Module;

class ConfigRoundTripTest {
    @Test
    void moduleSettingsSurviveSaveAndRestart(@TempDir Path home) throws IOException {
        Path file = ProfileDestination.select(home.resolve("profile"));
        Config config = new Config(file);
        Module chat = new Module(config, "Chat");
        Config.Slider scale = chat.slider("Scale", 1, 0.25f, 2, 0.05f);
        Config.Text nick = chat.text("Nick", "You");
        // A module starts off, and an untouched config has nothing to write.
        assertFalse(chat.isEnabled());
        assertFalse(config.save());

        chat.enabled.set(true);
        scale.set(5);
        nick.set("a=b:c \u00e9");
        assertTrue(config.save());
        assertFalse(config.save());

        Module again = new Module(new Config(file), "Chat");
        assertTrue(again.isEnabled());
        // Out-of-range values are kept within the slider's range; text comes back as written.
        assertEquals(2f, again.slider("Scale", 1, 0.25f, 2, 0.05f).getFloat());
        assertEquals("a=b:c \u00e9", again.text("Nick", "You").get());
    }
}

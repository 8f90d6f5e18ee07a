/*
 * One feature of the client as the click GUI lists it: a display name, an on/off switch, a key
 * that flips the switch and the settings it reads, all stored in the Config under keys made from
 * the name ("Chat" + "Scale" -> "chat.scale"). A module starts switched off, so by default it
 * leaves the game as it is. It can be unavailable (the game lacks what it needs); a change of
 * availability is reported to the one listener the registry sets.
 */
package neutron.core.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import neutron.core.module.config.Config;

/** A named feature with its settings. */
public class Module {
    public final String name;
    public final Config.Toggle enabled;
    /** The key that switches the module on and off outside screens (0: none). */
    public final Config.Key bind;
    private final Config config;
    private final String prefix;
    private final List<Config.Setting> settings = new ArrayList<>();
    private volatile boolean available = true;
    private Runnable availabilityListener;

    public Module(Config config, String name) {
        this.config = config;
        this.name = name;
        this.prefix = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-") + ".";
        this.enabled = config.toggle(prefix + "enabled", "Enabled", false);
        this.bind = config.key(prefix + "key", "Key", 0);
    }

    public boolean isEnabled() {
        return enabled.isOn() && available;
    }

    /** The settings besides the switch, in the order they were made. */
    public List<Config.Setting> settings() {
        return Collections.unmodifiableList(settings);
    }

    public boolean isAvailable() {
        return available;
    }

    /** Marks the module (un)available and tells the listener when that changed. */
    public void setAvailable(boolean value) {
        if (available != value) {
            available = value;
            Runnable listener = availabilityListener;
            if (listener != null) {
                listener.run();
            }
        }
    }

    /** Set by the registry the module is added to. */
    public void onAvailabilityChange(Runnable listener) {
        availabilityListener = listener;
    }

    /** True when the module is on and the given toggle of it is on. */
    public boolean on(Config.Toggle setting) {
        return isEnabled() && setting.isOn();
    }

    public Config.Toggle toggle(String label, boolean fallback) {
        return add(config.toggle(key(label), label, fallback));
    }

    public Config.Slider slider(String label, float fallback, float min, float max, float step) {
        return add(config.slider(key(label), label, fallback, min, max, step));
    }

    public Config.Text text(String label, String fallback) {
        return add(config.text(key(label), label, fallback));
    }

    public Config.Choice choice(String label, String... options) {
        return add(config.choice(key(label), label, options));
    }

    public Config.Color color(String label, int fallback) {
        return add(config.color(key(label), label, fallback));
    }

    public Config.Key key(String label, int fallback) {
        return add(config.key(key(label), label, fallback));
    }

    private String key(String label) {
        return prefix + label.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private <T extends Config.Setting> T add(T setting) {
        settings.add(setting);
        return setting;
    }
}

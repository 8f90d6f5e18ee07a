/*
 * The client's settings, kept in one properties file (key=value lines). The file is read once when
 * the Config is made; every setting reads its value from here on each use and writes changes back
 * into memory, and save() writes the file when something changed since the last save. The nested
 * setting types are the typed views the modules and the click GUI use: a toggle, a number with a
 * range and step, a text, a choice among fixed names, a colour and a key. Each is made with the
 * default that applies while its key is absent from the file.
 */
package neutron.core.module.config;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

/** Settings stored in a properties file. */
public final class Config {
    private final Path file;
    private final Properties values = new Properties();
    private volatile boolean dirty;

    /** Reads file when it exists; a missing file means every setting has its default. */
    public Config(Path file) throws IOException {
        this.file = file;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                values.load(reader);
            }
        }
    }

    /** The settings file. */
    public Path file() {
        return file;
    }

    /** The stored value of key, or fallback when absent. */
    public String get(String key, String fallback) {
        return values.getProperty(key, fallback);
    }

    /** Stores value under key; marks the config changed when the value differs. */
    public void put(String key, String value) {
        Object previous = values.setProperty(key, value);
        if (!value.equals(previous)) {
            dirty = true;
        }
    }

    /** Writes the file when something changed since the last save; true when it was written. */
    public synchronized boolean save() throws IOException {
        if (!dirty) {
            return false;
        }
        dirty = false;
        StringWriter text = new StringWriter();
        try {
            values.store(text, "Neutron settings");
            DocumentFiles.writeAtomically(file, text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException failure) {
            dirty = true;
            throw failure;
        }
        return true;
    }

    public Toggle toggle(String key, String label, boolean fallback) {
        return new Toggle(key, label, fallback);
    }

    public Slider slider(String key, String label, float fallback, float min, float max, float step) {
        return new Slider(key, label, fallback, min, max, step);
    }

    public Text text(String key, String label, String fallback) {
        return new Text(key, label, fallback);
    }

    public Choice choice(String key, String label, String... options) {
        return new Choice(key, label, options);
    }

    public Color color(String key, String label, int fallback) {
        return new Color(key, label, fallback);
    }

    public Key key(String key, String label, int fallback) {
        return new Key(key, label, fallback);
    }

    /** One stored value with the label the click GUI shows. */
    public abstract class Setting {
        public final String key;
        public final String label;

        Setting(String key, String label) {
            this.key = key;
            this.label = label;
        }

        /** The value as the click GUI shows it. */
        public abstract String display();

        /** Changes the value on a click: button 0 forwards, button 1 backwards. */
        public abstract void click(int button);
    }

    /** An on/off setting. */
    public final class Toggle extends Setting {
        private final boolean fallback;

        Toggle(String key, String label, boolean fallback) {
            super(key, label);
            this.fallback = fallback;
        }

        public boolean isOn() {
            return Boolean.parseBoolean(get(key, Boolean.toString(fallback)));
        }

        public void set(boolean on) {
            put(key, Boolean.toString(on));
        }

        @Override public String display() {
            return isOn() ? "On" : "Off";
        }

        @Override public void click(int button) {
            set(!isOn());
        }
    }

    /** A number between min and max, changed in steps. */
    public final class Slider extends Setting {
        public final float min;
        public final float max;
        public final float step;
        private final float fallback;

        Slider(String key, String label, float fallback, float min, float max, float step) {
            super(key, label);
            this.fallback = fallback;
            this.min = min;
            this.max = max;
            this.step = step;
        }

        public float getFloat() {
            try {
                return Math.max(min, Math.min(max, Float.parseFloat(get(key, Float.toString(fallback)))));
            } catch (NumberFormatException malformed) {
                return fallback;
            }
        }

        public int getInt() {
            return Math.round(getFloat());
        }

        public void set(float value) {
            put(key, Float.toString(Math.max(min, Math.min(max, value))));
        }

        @Override public String display() {
            float value = getFloat();
            return value == Math.rint(value) ? Integer.toString((int) value)
                    : String.format(Locale.ROOT, "%.2f", value);
        }

        @Override public void click(int button) {
            set(getFloat() + (button == 1 ? -step : step));
        }
    }

    /** A free text. */
    public final class Text extends Setting {
        private final String fallback;

        Text(String key, String label, String fallback) {
            super(key, label);
            this.fallback = fallback;
        }

        public String get() {
            return Config.this.get(key, fallback);
        }

        public void set(String value) {
            put(key, value);
        }

        @Override public String display() {
            return get();
        }

        /** Text is edited by typing in the click GUI; a right click clears it. */
        @Override public void click(int button) {
            if (button == 1) {
                set("");
            }
        }
    }

    /** One of a fixed list of names; the first is the default. */
    public final class Choice extends Setting {
        public final String[] options;

        Choice(String key, String label, String... options) {
            super(key, label);
            this.options = options;
        }

        public String get() {
            String value = Config.this.get(key, options[0]);
            return Arrays.asList(options).contains(value) ? value : options[0];
        }

        public boolean is(String option) {
            return get().equals(option);
        }

        @Override public String display() {
            return get();
        }

        @Override public void click(int button) {
            int index = Arrays.asList(options).indexOf(get());
            put(key, options[Math.floorMod(index + (button == 1 ? -1 : 1), options.length)]);
        }
    }

    /** An ARGB colour stored as eight hex digits; clicks step through a fixed palette. */
    public final class Color extends Setting {
        private static final int[] PALETTE = {0xFFFFFFFF, 0xFFFF5555, 0xFFFFAA00, 0xFFFFFF55,
            0xFF55FF55, 0xFF55FFFF, 0xFF5555FF, 0xFFFF55FF, 0xFF000000, 0x80000000, 0x00000000};
        private final int fallback;

        Color(String key, String label, int fallback) {
            super(key, label);
            this.fallback = fallback;
        }

        public int argb() {
            try {
                return (int) Long.parseLong(get(key, String.format("%08X", fallback)), 16);
            } catch (NumberFormatException malformed) {
                return fallback;
            }
        }

        public void set(int argb) {
            put(key, String.format("%08X", argb));
        }

        @Override public String display() {
            return String.format("#%08X", argb());
        }

        @Override public void click(int button) {
            int index = 0;
            while (index < PALETTE.length && PALETTE[index] != argb()) {
                index++;
            }
            set(PALETTE[Math.floorMod(index + (button == 1 ? -1 : 1), PALETTE.length)]);
        }
    }

    /** A keyboard key (LWJGL key code; 0 is none). It is bound by pressing a key in the GUI. */
    public final class Key extends Setting {
        private final int fallback;

        Key(String key, String label, int fallback) {
            super(key, label);
            this.fallback = fallback;
        }

        public int code() {
            try {
                return Integer.parseInt(get(key, Integer.toString(fallback)));
            } catch (NumberFormatException malformed) {
                return fallback;
            }
        }

        public void set(int code) {
            put(key, Integer.toString(code));
        }

        @Override public String display() {
            return code() == 0 ? "None" : org.lwjgl.input.Keyboard.getKeyName(code());
        }

        /** A right click unbinds; binding is done by the click GUI's key capture. */
        @Override public void click(int button) {
            if (button == 1) {
                set(0);
            }
        }
    }
}

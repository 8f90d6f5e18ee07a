/*
 * Stand-in of the game's key mapping: a named action in a category of the Controls screen, bound to
 * a key (a default and the current one), down while that key is held, counting the presses of its
 * key until consumeClick takes them. Each mapping made enters ALL under its name; resetMapping
 * makes the table of mappings by key again from ALL, which the keyboard and mouse handlers set and
 * click through the static set and click. Mappings sort by category, then name.
 */
package net.minecraft.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in: a key mapping. */
public class KeyMapping implements Comparable<KeyMapping> {
    public static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new ConcurrentHashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    protected InputConstants.Key key;
    private volatile boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int value, Category category) {
        this.name = name;
        this.category = category;
        key = defaultKey = type.getOrCreate(value);
        ALL.put(name, this);
        MAP.computeIfAbsent(key, unused -> new CopyOnWriteArrayList<>()).add(this);
    }

    /** A press of key: one more click on each of its mappings. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.setDown(down);
    }

    /** Makes the table of mappings by key again from ALL, after keys changed. */
    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) {
            MAP.computeIfAbsent(mapping.key, unused -> new CopyOnWriteArrayList<>()).add(mapping);
        }
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    /** Takes one pending click; false when there is none. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    // Controls: the name, category, default and current key.
    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    /** Binds the mapping to key; resetMapping puts it in the table under that key. */
    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isDefault() {
        return key == defaultKey;
    }

    public boolean isUnbound() {
        return key == InputConstants.UNKNOWN;
    }

    /** Whether other is bound to the same key. */
    public boolean same(KeyMapping other) {
        return key == other.key;
    }

    @Override
    public int compareTo(KeyMapping other) {
        int order = Integer.compare(Category.ORDER.indexOf(category), Category.ORDER.indexOf(other.category));
        return order != 0 ? order : name.compareTo(other.name);
    }

    /** Stand-in: a category of the Controls screen, listed in ORDER. */
    public record Category(String id) {
        public static final Category MOVEMENT = new Category("movement");
        public static final Category GAMEPLAY = new Category("gameplay");
        public static final Category MULTIPLAYER = new Category("multiplayer");
        public static final Category MISC = new Category("misc");
        static final List<Category> ORDER = List.of(MOVEMENT, GAMEPLAY, MULTIPLAYER, MISC);
    }
}

/*
 * Stand-in of the 1.21.4 game's key mapping: a named action in a category (a String), with its
 * default key and its current one. Each mapping made enters ALL under its name; resetMapping
 * rebuilds the table of mappings by key from ALL. Mappings sort by their category's place in
 * CATEGORY_SORT_ORDER (a category it doesn't hold can't be sorted), then by name.
 */
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in: a key mapping. */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();
    private static final Map<String, Integer> CATEGORY_SORT_ORDER = new HashMap<>(Map.of(
            "key.categories.movement", 1, "key.categories.multiplayer", 2));

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int value, String category) {
        this.name = name;
        this.category = category;
        defaultKey = key = type.getOrCreate(value);
        ALL.put(name, this);
        MAP.put(key, this);
    }

    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) MAP.put(mapping.key, mapping);
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isDefault() {
        return key == defaultKey;
    }

    /** Whether both are bound to the same key. */
    public boolean same(KeyMapping other) {
        return key == other.key;
    }

    @Override
    public int compareTo(KeyMapping other) {
        return category.equals(other.category) ? name.compareTo(other.name)
                : CATEGORY_SORT_ORDER.get(category).compareTo(CATEGORY_SORT_ORDER.get(other.category));
    }
}

/*
 * Stand-in of the 1.21.11 game's key mapping: a named action in a Category, with its default key
 * and its current one. Each mapping made enters ALL under its name; resetMapping rebuilds the
 * table of mappings by key from ALL. Mappings sort by their category's place among the categories
 * made, then by name.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Stand-in: a key mapping. */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();

    private final String name;
    private final Category category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int value, Category category) {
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

    public Category getCategory() {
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
                : Integer.compare(Category.SORT_ORDER.indexOf(category),
                        Category.SORT_ORDER.indexOf(other.category));
    }

    /** Stand-in: a category of mappings, named by its id; SORT_ORDER holds them in the order made. */
    public record Category(Identifier id) {
        static final List<Category> SORT_ORDER = new ArrayList<>();
        public static final Category MOVEMENT = register("movement");
        public static final Category MISC = register("misc");
        public static final Category MULTIPLAYER = register("multiplayer");

        private static Category register(String name) {
            Category category = new Category(Identifier.fromNamespaceAndPath("minecraft", name));
            SORT_ORDER.add(category);
            return category;
        }

        public Component label() {
            return Component.translatable(id.toLanguageKey("key.category"));
        }
    }
}

/*
 * Stand-in of the game's Controls list: made from the options' key mappings (read once, then
 * sorted), a category entry before each category's mappings and a key entry for each mapping, with
 * a button that selects the mapping for a new key and one that resets it. refreshEntry reads the
 * key mappings once to mark a key bound to another mapping as well.
 */
package net.minecraft.client.gui.screens.options.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Stand-in: the key binds list. */
public class KeyBindsList {
    final KeyBindsScreen keyBindsScreen;
    final Minecraft minecraft;
    private final List<Entry> children = new ArrayList<>();

    public KeyBindsList(KeyBindsScreen keyBindsScreen, Minecraft minecraft) {
        this.keyBindsScreen = keyBindsScreen;
        this.minecraft = minecraft;
        KeyMapping[] mappings = minecraft.options.keyMappings.clone();
        Arrays.sort(mappings);
        KeyMapping.Category category = null;
        for (KeyMapping mapping : mappings) {
            if (mapping.getCategory() != category) {
                category = mapping.getCategory();
                children.add(new CategoryEntry(category));
            }
            children.add(new KeyEntry(mapping, Component.translatable(mapping.getName())));
        }
    }

    public List<Entry> children() {
        return children;
    }

    /** Makes the key table again and refreshes every entry. */
    public void resetMappingAndUpdateButtons() {
        KeyMapping.resetMapping();
        refreshEntries();
    }

    public void refreshEntries() {
        for (Entry entry : children) entry.refreshEntry();
    }

    /** Stand-in: a row of the list. */
    public abstract static class Entry {
        abstract void refreshEntry();
    }

    /** Stand-in: the heading of a category. */
    public static class CategoryEntry extends Entry {
        public final KeyMapping.Category category;

        public CategoryEntry(KeyMapping.Category category) {
            this.category = category;
        }

        @Override
        void refreshEntry() {
        }
    }

    /** Stand-in: the row of a key mapping. */
    public class KeyEntry extends Entry {
        public final KeyMapping key;
        public final Component name;
        public final Button changeButton;
        public final Button resetButton;
        /** Whether another mapping has the same key. */
        public boolean hasCollision;

        KeyEntry(KeyMapping key, Component name) {
            this.key = key;
            this.name = name;
            changeButton = Button.builder(name, button -> keyBindsScreen.selectedKey = key).bounds(0, 0, 75, 20).build();
            resetButton = Button.builder(Component.translatable("controls.reset"), button -> {
                key.setKey(key.getDefaultKey());
                resetMappingAndUpdateButtons();
            }).bounds(0, 0, 50, 20).build();
            refreshEntry();
        }

        @Override
        void refreshEntry() {
            hasCollision = false;
            for (KeyMapping other : minecraft.options.keyMappings) {
                hasCollision |= other != key && !key.isUnbound() && key.same(other);
            }
            resetButton.active = !key.isDefault();
        }
    }
}

/*
 * Stand-in of the 1.21.4 game's Controls list: the options' key mappings sorted (by category, then
 * name), each category's heading before its mappings. A key entry's change button selects its
 * mapping for the screen's next key press, and the entry marks a collision when another mapping
 * has its key; resetMappingAndUpdateButtons rebuilds the mappings by key and refreshes the rows.
 * The constructor and KeyEntry#refreshEntry read the options' key mappings once each, in the shape
 * the adapter's Controls reads match.
 */
package net.minecraft.client.gui.screens.options.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Stand-in: the list of key mappings. */
public class KeyBindsList {
    private final KeyBindsScreen screen;
    private final Minecraft minecraft;
    private final List<Entry> entries = new ArrayList<>();

    public KeyBindsList(KeyBindsScreen screen, Minecraft minecraft) {
        this.screen = screen;
        this.minecraft = minecraft;
        KeyMapping[] mappings = minecraft.options.keyMappings.clone();
        Arrays.sort(mappings);
        String category = null;
        for (KeyMapping mapping : mappings) {
            if (!mapping.getCategory().equals(category)) {
                category = mapping.getCategory();
                entries.add(new CategoryEntry(Component.translatable(category)));
            }
            entries.add(new KeyEntry(mapping, Component.translatable(mapping.getName())));
        }
        entries.forEach(Entry::refreshEntry);
    }

    public List<Entry> children() {
        return entries;
    }

    /** Rebuilds the table of mappings by key and refreshes each row. */
    public void resetMappingAndUpdateButtons() {
        KeyMapping.resetMapping();
        entries.forEach(Entry::refreshEntry);
    }

    /** Stand-in: one row. */
    public abstract static class Entry {
        abstract void refreshEntry();
    }

    /** Stand-in: a category's heading. */
    public class CategoryEntry extends Entry {
        public final Component name;

        CategoryEntry(Component name) {
            this.name = name;
        }

        @Override
        void refreshEntry() {
        }
    }

    /** Stand-in: a mapping's row. */
    public class KeyEntry extends Entry {
        public final KeyMapping key;
        public final Component name;
        /** Selects the mapping, so the screen's next key press binds it. */
        public final Button changeButton;
        public boolean hasCollision;

        KeyEntry(KeyMapping key, Component name) {
            this.key = key;
            this.name = name;
            changeButton = new Button(name, button -> screen.selectedKey = key);
        }

        @Override
        void refreshEntry() {
            hasCollision = false;
            for (KeyMapping other : minecraft.options.keyMappings) {
                if (other != key && key.same(other)) hasCollision = true;
            }
        }
    }
}

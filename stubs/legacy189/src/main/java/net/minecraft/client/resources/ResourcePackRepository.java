/*
 * Stand-in of the 1.8.9 game's resource pack repository: three packs found in the resource packs
 * folder, by name.
 */
package net.minecraft.client.resources;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: the resource packs the game found. */
public class ResourcePackRepository {
    private final List<Entry> entries = new ArrayList<>(List.of(new Entry("Faithful 32x"),
            new Entry("Red Stone Pack"), new Entry("Default Edit")));
    private final List<Entry> selected = new ArrayList<>();

    public List<Entry> getRepositoryEntriesAll() {
        return entries;
    }

    public List<Entry> getRepositoryEntries() {
        return selected;
    }

    /** One pack. */
    public class Entry {
        private final String name;

        Entry(String name) {
            this.name = name;
        }

        public String getResourcePackName() {
            return name;
        }
    }
}

/*
 * Stand-in of the game's pack screen model: the selected and the unselected packs as the screen
 * lists them, copied from the repository when the screen opens, so that what the screen shows
 * is its own list until it is applied.
 */
package net.minecraft.client.gui.screens.packs;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;

/** Stand-in: the packs the pack screen shows. */
public class PackSelectionModel {
    private final List<Pack> selected;
    private final List<Pack> unselected;

    public PackSelectionModel(PackRepository repository) {
        selected = new ArrayList<>(repository.getSelectedPacks());
        unselected = new ArrayList<>(repository.getAvailablePacks());
        unselected.removeAll(selected);
    }

    public Stream<Entry> getSelected() {
        return selected.stream().map(PackEntry::new);
    }

    public Stream<Entry> getUnselected() {
        return unselected.stream().map(PackEntry::new);
    }

    /** A pack as the screen lists it. */
    public interface Entry {
        Component getTitle();

        boolean isRequired();
    }

    private record PackEntry(Pack pack) implements Entry {
        @Override
        public Component getTitle() {
            return pack.getTitle();
        }

        @Override
        public boolean isRequired() {
            return pack.isRequired();
        }
    }
}

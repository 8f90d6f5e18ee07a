/*
 * Stand-in of the game's pack repository: the packs found, and those selected (applied), bottom
 * first. The script or a test sets both. openAllSelected opens the selected packs for a reload
 * (one return, the shape the badge pack hook matches).
 */
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.packs.PackResources;

/** Stand-in: the available and selected packs. */
public class PackRepository {
    private volatile List<Pack> available = List.of();
    private volatile List<Pack> selected = List.of();

    /** The packs found, replacing those found before; a selected pack no longer found is dropped. */
    public synchronized void setAvailable(Collection<Pack> packs) {
        available = List.copyOf(packs);
        List<Pack> kept = new ArrayList<>(selected);
        kept.retainAll(available);
        selected = List.copyOf(kept);
    }

    /** Selects the available packs with these ids, in this order. */
    public synchronized void setSelected(Collection<String> ids) {
        List<Pack> chosen = new ArrayList<>();
        for (String id : ids) {
            available.stream().filter(pack -> pack.getId().equals(id)).findFirst().ifPresent(chosen::add);
        }
        selected = List.copyOf(chosen);
    }

    public Collection<Pack> getAvailablePacks() {
        return available;
    }

    public Collection<Pack> getSelectedPacks() {
        return selected;
    }

    // Badges: the selected packs, opened.
    public List<PackResources> openAllSelected() {
        List<PackResources> opened = new ArrayList<>();
        for (Pack pack : selected) opened.add(pack.open());
        return opened;
    }
}

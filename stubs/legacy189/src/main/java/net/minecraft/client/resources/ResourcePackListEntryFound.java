/*
 * Stand-in of the 1.8.9 game's row for a pack found in the repository; func_148318_i gives the pack
 * (its only name in the game's tables).
 */
package net.minecraft.client.resources;

import net.minecraft.client.gui.GuiScreenResourcePacks;

/** Stand-in: a row for a found pack. */
public class ResourcePackListEntryFound extends ResourcePackListEntry {
    private final ResourcePackRepository.Entry entry;

    public ResourcePackListEntryFound(GuiScreenResourcePacks screen, ResourcePackRepository.Entry entry) {
        this.entry = entry;
    }

    public ResourcePackRepository.Entry func_148318_i() {
        return entry;
    }

    @Override
    public String name() {
        return entry.getResourcePackName();
    }
}

/*
 * Stand-in of the game's resource pack entry: its id, title, description, source, whether the
 * game requires it, and the folder it is opened from (none for a pack without files); 26.3 and 26.4
 * open it for its metadata alone (openMetadata).
 */
package net.minecraft.server.packs.repository;

import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackMetadataResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;

/** Stand-in: a resource pack. */
public class Pack {
    private final String id;
    private final Component title;
    private final Component description;
    private final PackSource source;
    private final boolean required;
    private final Path folder;

    public Pack(String id, Component title, Component description, PackSource source, boolean required,
            Path folder) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.source = source;
        this.required = required;
        this.folder = folder;
    }

    public String getId() {
        return id;
    }

    public Component getTitle() {
        return title;
    }

    public Component getDescription() {
        return description;
    }

    public PackSource getPackSource() {
        return source;
    }

    public boolean isRequired() {
        return required;
    }

    public PackResources open() {
        return new PathPackResources(id, folder);
    }

    public PackMetadataResources openMetadata() {
        return open();
    }
}

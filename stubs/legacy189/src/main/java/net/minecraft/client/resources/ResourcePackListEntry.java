/*
 * Stand-in of the 1.8.9 game's resource pack list row.
 */
package net.minecraft.client.resources;

/** Stand-in: a row of the pack lists. */
public abstract class ResourcePackListEntry {
    /** The pack's name as the row shows it. */
    public abstract String name();
}

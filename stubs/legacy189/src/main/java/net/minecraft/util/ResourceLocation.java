/*
 * Stand-in of the 1.8.9 game's resource location: "domain:path".
 */
package net.minecraft.util;

/** Stand-in: the name of a resource. */
public class ResourceLocation {
    private final String location;

    public ResourceLocation(String location) {
        // Unlike the game's class, the domain is not lowercased and may stay empty.
        this.location = location.contains(":") ? location : "minecraft:" + location;
    }

    public String getResourceDomain() {
        return location.substring(0, location.indexOf(':'));
    }

    public String getResourcePath() {
        return location.substring(location.indexOf(':') + 1);
    }

    @Override
    public String toString() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation that && that.location.equals(location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }
}

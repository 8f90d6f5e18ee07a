/*
 * Stand-in of the 1.8.9 game's resource manager: resources come from the game's own pack, the
 * assets folder of its jar (assets/DOMAIN/PATH); resource packs add none here.
 */
package net.minecraft.client.resources;

import java.io.FileNotFoundException;
import java.io.InputStream;

import net.minecraft.util.ResourceLocation;

/** Stand-in: the game's resources. */
public class SimpleReloadableResourceManager implements IResourceManager {
    @Override
    public IResource getResource(ResourceLocation location) throws FileNotFoundException {
        InputStream in = SimpleReloadableResourceManager.class.getResourceAsStream(
                "/assets/" + location.getResourceDomain() + "/" + location.getResourcePath());
        if (in == null) {
            throw new FileNotFoundException(location.toString());
        }
        return () -> in;
    }
}

/*
 * Stand-in of the game's source of atlas sprites: run hands each sprite it finds in the resources
 * to an output, by sprite name with the resource of its image.
 */
package net.minecraft.client.renderer.texture.atlas;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in: finds an atlas's sprites. */
public interface SpriteSource {
    void run(ResourceManager resourceManager, Output output);

    /** Stand-in: receives the sprites found. */
    @FunctionalInterface
    interface Output {
        void add(Identifier sprite, Resource resource);
    }
}

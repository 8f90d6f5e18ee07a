/*
 * Stand-in of the game's list of an atlas's sprite sources. load gives the sources of an atlas
 * (a directory source named after it: textures/block for minecraft:blocks); one return, the shape
 * the connected textures hook follows. list runs them and names the sprites found.
 */
package net.minecraft.client.renderer.texture.atlas;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.atlas.sources.DirectoryLister;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in: an atlas's sprite sources. */
public class SpriteSourceList {
    private final List<SpriteSource> sources;

    public SpriteSourceList(List<SpriteSource> sources) {
        this.sources = sources;
    }

    public static SpriteSourceList load(ResourceManager resourceManager, Identifier atlas) {
        String folder = atlas.path().endsWith("s") ? atlas.path().substring(0, atlas.path().length() - 1) : atlas.path();
        return new SpriteSourceList(List.of(new DirectoryLister(folder, folder + "/")));
    }

    /** The sprites the sources find, by name, a later source's winning. */
    public Map<Identifier, Resource> list(ResourceManager resourceManager) {
        Map<Identifier, Resource> sprites = new LinkedHashMap<>();
        for (SpriteSource source : sources) source.run(resourceManager, sprites::put);
        return sprites;
    }
}

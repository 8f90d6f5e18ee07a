/*
 * Stand-in of the game's atlas manager: the texture atlases by id (the block atlas, which the
 * stand-in has, and on 26.4 the GUI's, which the client adds); reload loads each atlas's sprites
 * from the resources.
 */
package net.minecraft.client.resources.model.sprite;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceList;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in: the texture atlases. */
public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases =
            new ConcurrentHashMap<>(Map.of(AtlasIds.BLOCKS, new TextureAtlas(AtlasIds.BLOCKS)));

    /** 26.4: keeps atlas under id. */
    public void add(Identifier id, TextureAtlas atlas) {
        atlases.put(id, atlas);
    }

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        TextureAtlas atlas = atlases.get(id);
        if (atlas == null) throw new IllegalArgumentException("Invalid atlas id " + id);
        return atlas;
    }

    public void reload(ResourceManager resourceManager) {
        atlases.forEach((id, atlas) ->
                atlas.upload(List.copyOf(SpriteSourceList.load(resourceManager, id).list(resourceManager).keySet())));
    }
}

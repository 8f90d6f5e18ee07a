/*
 * Stand-in of the game's texture atlas: the sprites by name, laid out side by side in one row,
 * the missing sprite (minecraft:missingno) first. upload replaces them with the sprites of a load;
 * getSprite answers the missing sprite for a name it lacks, as the game does.
 */
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in: a texture atlas. */
public class TextureAtlas {
    public static final Identifier MISSING = Identifier.withDefaultNamespace("missingno");

    private final Identifier location;
    private volatile Map<Identifier, TextureAtlasSprite> sprites = Map.of();

    public TextureAtlas(Identifier location) {
        this.location = location;
        upload(List.of());
    }

    public Identifier location() {
        return location;
    }

    /** Lays the named sprites out after the missing sprite. */
    public void upload(List<Identifier> names) {
        List<Identifier> all = new ArrayList<>();
        all.add(MISSING);
        names.stream().filter(name -> !all.contains(name)).forEach(all::add);
        Map<Identifier, TextureAtlasSprite> laid = new LinkedHashMap<>();
        for (int i = 0; i < all.size(); i++) {
            laid.put(all.get(i), new TextureAtlasSprite(new SpriteContents(all.get(i)),
                    (float) i / all.size(), (float) (i + 1) / all.size(), 0F, 1F));
        }
        sprites = laid;
    }

    public TextureAtlasSprite getSprite(Identifier name) {
        Map<Identifier, TextureAtlasSprite> current = sprites;
        return current.getOrDefault(name, current.get(MISSING));
    }
}

/*
 * Stand-in of the game's texture atlas: sprites of 9 by 9 pixels stitched in a row, the missing
 * sprite first, each known by its id; getSprite answers the missing sprite for an id it lacks.
 */
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in: a texture atlas. */
public class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_GUI = Identifier.withDefaultNamespace("textures/atlas/gui.png");
    private static final Identifier MISSING = Identifier.withDefaultNamespace("missingno");
    private static final int CELL = 9;

    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(Identifier location, List<Identifier> contents) {
        this.location = location;
        int width = CELL * (contents.size() + 1);
        sprites.put(MISSING, new TextureAtlasSprite(MISSING, 0, 0F, CELL / (float) width));
        for (int i = 0; i < contents.size(); i++) {
            sprites.put(contents.get(i), new TextureAtlasSprite(contents.get(i), CELL * (i + 1) / (float) width,
                    0F, CELL * (i + 2) / (float) width));
        }
    }

    public Identifier location() {
        return location;
    }

    public TextureAtlasSprite getSprite(Identifier id) {
        return sprites.getOrDefault(id, sprites.get(MISSING));
    }
}

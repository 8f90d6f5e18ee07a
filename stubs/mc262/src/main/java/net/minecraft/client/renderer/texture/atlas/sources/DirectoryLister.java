/*
 * Stand-in of the game's directory sprite source: each PNG under textures/<source> is a sprite
 * named <prefix> plus its path there, without the extension.
 */
package net.minecraft.client.renderer.texture.atlas.sources;

import java.util.function.Predicate;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in: sprites from a texture folder. */
public record DirectoryLister(String sourcePath, String idPrefix) implements SpriteSource {
    @Override
    public void run(ResourceManager resourceManager, Output output) {
        String folder = "textures/" + sourcePath;
        Predicate<Identifier> png = location -> location.path().endsWith(".png");
        resourceManager.listResources(folder, png).forEach((location, resource) -> {
            String path = location.path();
            String name = path.substring(folder.length() + 1, path.length() - ".png".length());
            output.add(new Identifier(location.namespace(), idPrefix + name), resource);
        });
    }
}

/*
 * Stand-in of the 1.8.9 game's default skins: Steve's, and the model a player without a skin gets
 * (slim for odd name hashes).
 */
package net.minecraft.client.resources;

import net.minecraft.util.ResourceLocation;

/** Stand-in: the default skins. */
public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/steve.png");

    public static ResourceLocation getDefaultSkinLegacy() {
        return STEVE;
    }

    public static String getSkinType(String name) {
        return (name.hashCode() & 1) == 1 ? "slim" : "default";
    }
}

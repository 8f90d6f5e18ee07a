/*
 * Stand-in of the 1.8.9 game's baked model: its quads.
 */
package net.minecraft.client.resources.model;

import java.util.List;

/** Stand-in: a model ready to draw. */
public interface IBakedModel {
    List<Object> getGeneralQuads();
}

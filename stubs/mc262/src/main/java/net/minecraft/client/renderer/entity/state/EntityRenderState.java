/*
 * Stand-in of the game's entity render state: what a renderer extracted from an entity for a
 * frame, here the light it is drawn with, the radius of its shadow, its position and height, and
 * its name tag (the name, the point above the head it hangs at, and the text below it; null where
 * none is shown).
 */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** Stand-in: an entity's render state. */
public class EntityRenderState {
    public int lightCoords;
    public float shadowRadius;
    public double x, y, z;
    public float boundingBoxHeight;
    public Component nameTag;
    public Vec3 nameTagAttachment;
    public Component scoreText;
}

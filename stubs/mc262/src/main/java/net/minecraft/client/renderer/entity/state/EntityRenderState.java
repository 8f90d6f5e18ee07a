/*
 * Stand-in of the game's entity render state: what a renderer extracted from an entity for a
 * frame, here the light it is drawn with and the radius of its shadow; for cosmetics and badges
 * also whether it is invisible or discreet (crouching), its squared distance to the camera, and its
 * name tag with where it hangs; for world and entities its position and the text below its name.
 */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** Stand-in: an entity's render state. */
public class EntityRenderState {
    public int lightCoords;
    public float shadowRadius;

    // Cosmetics, emotes and badges: visibility, distance and the name tag.
    public boolean isInvisible;
    public boolean isDiscrete;
    public double distanceToCameraSq;
    public Component nameTag;
    public Vec3 nameTagAttachment;

    // World and entities: the position and the text below the name.
    public double x, y, z;
    public Component scoreText;
}

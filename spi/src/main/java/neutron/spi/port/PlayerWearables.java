/*
 * The wearables runtime that draws cosmetics on players, sharing the render textures; offered
 * while its hooks are active. A player's cape comes from its outfit (slot to cosmetic); the meshes
 * of its other cosmetics come from the caller's source, which turns an outfit into the meshes it
 * is worn with. A mesh on an arm is a held shield, drawn on the arm while it blocks.
 */
package neutron.spi.port;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Wearables on players. */
public interface PlayerWearables {

    /** Sets the source of the outfits' meshes; null draws capes alone. */
    void setMeshes(Function<Map<String, String>, List<? extends CosmeticGeometry>> source);
}

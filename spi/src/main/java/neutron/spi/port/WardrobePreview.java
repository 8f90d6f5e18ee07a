/*
 * Wardrobe previews: draws cosmetic models, as a whole outfit on the player or one item alone,
 * onto a canvas, turned to a yaw and centred on a point.
 */
package neutron.spi.port;

import java.awt.image.BufferedImage;
import java.util.List;

import neutron.spi.Canvas;

/** Draws wardrobe previews. */
public interface WardrobePreview {

    /** Drops every cache; the next draw reloads. */
    void release();

    /** Draws the models as an outfit on the player, centred on cx, cy. */
    void outfit(Canvas canvas, List<? extends Model> models, float cx, float cy, float scale,
            float yaw);

    /** Draws one model alone, centred on cx, cy. */
    void item(Canvas canvas, Model model, float cx, float cy, float scale, float yaw);

    /** Draws the item card of the key; false when none was drawn. */
    boolean card(Canvas canvas, String key, float x, float y, float size, float opacity);

    /** Where a cosmetic is worn. */
    enum Slot { CAPE, WINGS, PET, HEAD, FACE, SHIELD }

    /** A cosmetic model. */
    interface Model {

        Slot slot();

        /** The keyed texture, or null. */
        String texture();

        /** The model's own image, used before the keyed texture; or null. */
        BufferedImage localImage();

        /** For a shield: worn on the back. */
        boolean onBack();

        /** For a shield in hand: held in the right arm. */
        boolean rightArm();

        /** Writes the model's vertices. */
        void emit(CosmeticGeometry.VertexSink sink);
    }
}

/*
 * The player skin the wardrobe preview dresses: a 64×64 (or legacy 64×32) skin image and whether
 * it uses the slim arm model. Source is where the preview asks for the current one.
 */
package neutron.core.cosmetics;

import java.awt.image.BufferedImage;

/** A skin image for the wardrobe preview. */
public final class PreviewSkin {
    public final BufferedImage image;
    /** Slim (three pixels wide) arms rather than classic four-pixel arms. */
    public final boolean slim;

    public PreviewSkin(BufferedImage image, boolean slim) {
        this.image = image;
        this.slim = slim;
    }

    /** Supplies the current skin, or null when none is available. */
    @FunctionalInterface
    public interface Source {
        PreviewSkin get();

        /** Drops whatever the source remembered, so the next get reads afresh. */
        default void clear() {}
    }
}

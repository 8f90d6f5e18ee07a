/*
 * What the crosshair points at, as a block or entity target view. Each accessor reads its value
 * when called.
 */
package neutron.spi.port;

/** The crosshair target. */
public interface CrosshairTargetAccess {

    /** The current target, or null; entities count only when asked for. */
    Target target(boolean includeEntities);

    /** A block or entity under the crosshair. */
    interface Target {

        /** Its icon, or null. */
        TargetIcon icon();

        /** Its display name. */
        String name();
    }

    /** A block target. */
    interface BlockTarget extends Target {

        /** The block's registry id, or null. */
        String registryId();

        /** The block position as text. */
        String coordinates();

        /** The light level at the block. */
        int light();

        /** The effective tools and harvest status, or null. */
        String harvestHint();

        /** Break progress per tick, 1 in creative, NaN when not known. */
        float damagePerTick();
    }

    /** An entity target. */
    interface EntityTarget extends Target {

        /** Whether the entity has health. */
        boolean hasHealth();

        /** Its health, NaN without health. */
        float health();

        /** Its maximum health, NaN without health. */
        float maxHealth();
    }
}

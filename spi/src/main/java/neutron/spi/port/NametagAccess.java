/*
 * Applies a Policy to the vanilla name labels above entities: whether a label shows, the local
 * player's own name colour, label scale, alpha and shadow.
 */
package neutron.spi.port;

import neutron.spi.HookInstaller;

/** Nametag policy over vanilla name labels. */
public interface NametagAccess {

    /** Whether every nametag hook is active on this installer. */
    boolean available(HookInstaller hooks);

    /** Sets the policy; null keeps the vanilla values. */
    void policy(Policy policy);

    /** Decides how name labels are drawn. */
    interface Policy {

        /**
         * Whether a label shows. vanilla is the game's decision, own marks the local player,
         * eligible the local player in a detached, unmounted, visible camera with the GUI shown,
         * passenger the local player carrying passengers.
         */
        boolean visible(boolean vanilla, boolean own, boolean eligible, boolean passenger,
                boolean guiHidden);

        /** The label scale, given the vanilla one. */
        float scale(float vanilla);

        /** The label background alpha, given the vanilla one. */
        float alpha(float vanilla);

        /** Whether label text has a shadow. */
        boolean shadow();

        /** Whether the local player's own name is recoloured with ownColor. */
        boolean replaceOwnColor();

        /** The RGB of the local player's own name; fallback is what to use without one. */
        int ownColor(int fallback);
    }
}

/*
 * Hitboxes of the entities drawn each frame, interpolated to the frame, and the look rays of
 * players and mobs. At the end of a frame the listener gets a Snapshot that walks them through a
 * Visitor, filtered by kind.
 */
package neutron.spi.port;

import java.util.function.Consumer;

import neutron.spi.HookInstaller;

/** Entity hitboxes per frame. */
public interface EntityBoxesAccess {

    /** Whether the hooks the boxes need are active. */
    boolean available(HookInstaller hooks);

    /** Sets the listener given each frame's snapshot, or null for none. */
    void setListener(Consumer<Snapshot> listener);

    /** Ends the frame, handing its snapshot to the listener. */
    void finish();

    /** The entities of one frame. */
    interface Snapshot {

        /** Visits the boxes of the kinds asked for, and with look the eye rays of players and mobs. */
        void visit(boolean players, boolean mobs, boolean items, boolean look, Visitor visitor);
    }

    /** Receives boxes and rays in world coordinates. */
    interface Visitor {
        void box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);

        /** A view ray from the eye along the look direction. */
        void look(double x, double y, double z, double dx, double dy, double dz);
    }
}

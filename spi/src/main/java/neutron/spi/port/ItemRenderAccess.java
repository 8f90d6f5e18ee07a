/*
 * Item rendering ports: Held transforms first-person held items and maps, Physics pitches dropped
 * items, Sprite draws dropped items as flat quads facing the camera. supports tells which of them
 * work with the active hooks.
 */
package neutron.spi.port;

import java.util.List;
import java.util.function.Function;

import neutron.spi.HookInstaller;

/** Item rendering. */
public interface ItemRenderAccess {

    /** Whether the port, one of the nested ones, works with the active hooks. */
    boolean supports(Class<?> port, HookInstaller hooks);

    /** First-person held items and maps. */
    interface Held extends ItemRenderAccess {

        /** Transforms held items through this, or leaves them for null. */
        void setTransform(HeldTransform transform);
    }

    /** Pitch of dropped items. */
    interface Physics extends ItemRenderAccess {

        /** Pitches dropped items by this policy, or not at all for null. */
        void setPitch(Pitch pitch);
    }

    /** Dropped items as flat sprites. */
    interface Sprite extends ItemRenderAccess {

        /** Draws dropped items as quads this wide; 0 turns sprites off. */
        void setWidth(float width);

        /** Every registered item id but minecraft:air. */
        List<String> itemIds();
    }

    /** Pitch of a dropped item. */
    interface Pitch {

        /** The pitch in degrees for an item on the ground or not, at this age in ticks. */
        float degrees(boolean grounded, float age);
    }

    /** Transforms a held item. */
    interface HeldTransform {

        /** Offsets the held item; shield tells whether it is a shield. */
        void offset(Pose pose, boolean shield);

        /**
         * Transforms the item's model: a map or not, the totem of undying or not, the item (null
         * when empty) and a function from an item to its registry id.
         */
        void model(Pose pose, boolean map, boolean totem, Object item, Function<Object, String> registryId);
    }

    /** The item's pose stack. */
    interface Pose {
        void translate(float x, float y, float z);

        void scale(float factor);

        void rotateX(float degrees);

        void rotateY(float degrees);

        void rotateZ(float degrees);
    }
}

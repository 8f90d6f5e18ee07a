/*
 * Item animation control, offered while its hooks are attached.
 */
package neutron.spi.port;

/** Item animation control. */
public interface ItemAnimationAccess {

    /** Sets the animation, or null for the game's own. */
    void setAnimation(Animation animation);

    /** Decides the item swing. */
    interface Animation {

        /** The swing progress (0 to 1) of the game's entity object this frame, from the game's. */
        float swing(Object entity, float vanilla);
    }
}

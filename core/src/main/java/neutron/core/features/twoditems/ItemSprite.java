/*
 * Motion of a dropped item drawn as a flat sprite: the same up-and-down bob the game gives dropped
 * items, from the item's age and its own phase, without the game's constant lift.
 */
package neutron.core.features.twoditems;

/** Bob of flat dropped-item sprites. */
public final class ItemSprite {
    private ItemSprite() {}

    /** sin(age / 10 + phase) · 0.1, with age in ticks including the partial tick. */
    public static float bob(float age, float phase) {
        return (float) Math.sin(age / 10F + phase) * 0.1F;
    }
}

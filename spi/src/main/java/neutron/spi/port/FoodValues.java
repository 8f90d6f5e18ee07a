/*
 * Food values of the local player's items, read from their item components.
 */
package neutron.spi.port;

/** Food values. */
public interface FoodValues {

    /** The food values of the item in the main hand, or null when it is no food or there is no player. */
    Food held();

    /** Hunger points an item restores and the saturation it gives. */
    record Food(int nutrition, float saturation) {
    }
}

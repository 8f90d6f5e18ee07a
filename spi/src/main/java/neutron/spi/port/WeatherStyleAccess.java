/*
 * Weather style: a Policy sets rain and thunder strength, rain or snow, and the precipitation
 * tint in place of the world's weather.
 */
package neutron.spi.port;

/** Weather style. */
@FunctionalInterface
public interface WeatherStyleAccess {

    /** Sets the policy; null restores the world's weather. */
    void weather(Policy policy);

    /** The weather to show. */
    interface Policy {

        /** Rain strength, or thunder strength when thunder is true, 0 to 1. */
        double strength(boolean thunder);

        /** "Snow" for snow; anything else is rain. */
        String mode();

        /** The precipitation tint as RGB; each channel scales the vanilla colour. */
        int tint();
    }
}

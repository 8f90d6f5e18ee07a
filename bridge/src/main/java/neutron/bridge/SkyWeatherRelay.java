/*
 * Relay for the sky/time and weather hooks (SkyWeatherHooks). Each of the two SkyWeatherHooks
 * instances binds a filter under its own token, one for the sky and one for the weather. Patched
 * game code passes the hooked value, its channel and the token of the hooks that inserted the call;
 * the filter bound under that token maps (channel, vanilla) to the value to use. With no filter
 * bound for the token the game's own value is returned. Channel 10 (precipitation mode) answers 1
 * for rain and 2 for snow. This class uses only itself and the JDK, so an adapter can define it
 * from its bytes beside Bridge.
 */
package neutron.bridge;

import java.util.function.DoubleBinaryOperator;

/** Filters sky and weather values through the published filters. */
public final class SkyWeatherRelay {

    /** Channel of the precipitation mode; the precipitation call does not pass it. */
    private static final int MODE = 10;

    /** {token, filter} of the sky hooks and of the weather hooks, or null when unbound. */
    private static volatile Object[] sky, weather;

    private SkyWeatherRelay() {
    }

    /**
     * Binds filter under token for the sky hooks (sky true) or the weather hooks; a null filter
     * unbinds what token bound there.
     */
    public static synchronized void bind(long token, boolean sky, DoubleBinaryOperator filter) {
        Object[] current = sky ? SkyWeatherRelay.sky : weather;
        Object[] next = filter != null ? new Object[] {token, filter}
                : current != null && (long) current[0] == token ? null : current;
        if (sky) SkyWeatherRelay.sky = next;
        else weather = next;
    }

    private static DoubleBinaryOperator filter(long scope) {
        Object[] current = sky;
        if (current != null && (long) current[0] == scope) return (DoubleBinaryOperator) current[1];
        current = weather;
        if (current != null && (long) current[0] == scope) return (DoubleBinaryOperator) current[1];
        return null;
    }

    /** A sky float (sun, moon and star angles, star brightness). */
    public static float sky(float vanilla, int channel, long scope) {
        DoubleBinaryOperator filter = filter(scope);
        return filter == null ? vanilla : (float) filter.applyAsDouble(channel, vanilla);
    }

    /** A weather float (rain and thunder strength, colour components). */
    public static float weather(float vanilla, int channel, long scope) {
        DoubleBinaryOperator filter = filter(scope);
        return filter == null ? vanilla : (float) filter.applyAsDouble(channel, vanilla);
    }

    /** The horizon height below which the dark disc is drawn. */
    public static double horizon(double vanilla, int channel, long scope) {
        DoubleBinaryOperator filter = filter(scope);
        return filter == null ? vanilla : filter.applyAsDouble(channel, vanilla);
    }

    /** A packed ARGB colour. */
    public static int color(int vanilla, int channel, long scope) {
        DoubleBinaryOperator filter = filter(scope);
        return filter == null ? vanilla : (int) filter.applyAsDouble(channel, vanilla);
    }

    /** Whether a biome has precipitation; the filter answers non-zero for true. */
    public static boolean allowsPrecipitation(boolean vanilla, int channel, long scope) {
        DoubleBinaryOperator filter = filter(scope);
        return filter == null ? vanilla : filter.applyAsDouble(channel, vanilla ? 1 : 0) != 0;
    }

    /**
     * The precipitation at a position: rain or snow (the game's RAIN and SNOW constants) as the
     * filter's mode says, or vanilla for any other answer.
     */
    public static Object precipitation(Object vanilla, Object rain, Object snow, long scope) {
        DoubleBinaryOperator filter = filter(scope);
        if (filter == null) return vanilla;
        double mode = filter.applyAsDouble(MODE, vanilla == rain ? 1 : vanilla == snow ? 2 : 0);
        return mode == 1 ? rain : mode == 2 ? snow : vanilla;
    }
}

/*
 * Sets the gamma option directly; the value set is restored when the session closes.
 */
package neutron.spi.port;

/** Direct gamma. */
public interface GammaAccess {

    /** Sets gamma (0 to 1) and returns the previous value. */
    double setGamma(double value);
}

/*
 * Explains why a port that feature() doesn't offer is missing, for the caller's settings.
 */
package neutron.spi;

/** Why a port is unavailable. */
public interface FeatureDiagnostics {

    /** Why the port of that type is unavailable, or null when no reason is recorded. */
    String unavailableReason(Class<?> port);
}

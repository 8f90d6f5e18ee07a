/*
 * Fast Use: the client's item use delay.
 */
package neutron.spi.port;

/** Item use delay. */
public interface UseDelayAccess {

    /** Ticks until a held use key uses the item again. */
    int useDelay();

    /** Sets the ticks until the next use. */
    void setUseDelay(int ticks);
}

/*
 * An optional post pass on the world colour target, handed out by the frame history while its
 * hooks are active.
 */
package neutron.spi.port;

/** World post effects. */
public interface WorldPostEffects { }

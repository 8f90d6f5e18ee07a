/*
 * Frames of the world post pass; the same object and gate as WorldPostEffects.
 */
package neutron.spi.port;

/** World post-effect frames. */
public interface WorldPostFrames { }

/*
 * Control over the animated sprites of the texture atlases, offered only while the atlas
 * animation hooks are attached and available.
 */
package neutron.spi.port;

/** Atlas animation control. */
public interface AtlasAnimationAccess { }

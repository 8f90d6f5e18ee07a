/*
 * Item animation control, offered while its hooks are attached.
 */
package neutron.spi.port;

/** Item animation control. */
public interface ItemAnimationAccess { }

/*
 * Item uses by the local player, offered while the local item-use hook is attached.
 */
package neutron.spi.port;

/** Local item-use feed. */
public interface ItemUseFeed { }

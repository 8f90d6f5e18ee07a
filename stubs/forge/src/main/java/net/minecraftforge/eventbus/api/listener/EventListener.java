/*
 * Stand-in of the token a Forge bus gives for an added listener, which removes it again.
 */
package net.minecraftforge.eventbus.api.listener;

/** Stand-in: an added listener. */
public interface EventListener {
}

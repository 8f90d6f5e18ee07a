/*
 * What the caller reads from the running game: whether a world and a screen are open, whether
 * the world is singleplayer, and the player's state, armour and effects, frame rate, ping, name
 * and server. Reads happen on the client thread.
 */
package neutron.spi;

import java.util.List;

import neutron.spi.state.ItemState;
import neutron.spi.state.PlayerState;
import neutron.spi.state.PotionState;

/** The running game's state. */
public interface GameAccess {

    /** Whether a world is loaded with a player in it. */
    boolean isInWorld();

    /** Whether a screen is open. */
    boolean isScreenOpen();

    /** Whether the world is an integrated (singleplayer) one. */
    boolean isSingleplayer();

    /** Frames per second as the game counts them. */
    int fps();

    /** The player's name, or null outside a world or when unknown. */
    String playerName();

    /** The player's position, biome and dimension, or null when unknown. */
    PlayerState playerState();

    /** The worn armour, head first; empty when unknown. */
    ItemState[] armor();

    /** The active effects; empty when unknown. */
    List<PotionState> potions();

    /** The latency to the server in milliseconds, or -1 when unknown. */
    int ping();

    /** The address of the multiplayer server, or null in singleplayer or outside a world. */
    String serverAddress();
}

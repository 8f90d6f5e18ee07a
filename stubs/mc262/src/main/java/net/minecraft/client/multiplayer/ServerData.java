/*
 * Stand-in of the game's saved server entry: its name, address and kind.
 */
package net.minecraft.client.multiplayer;

/** Stand-in: a server entry. */
public class ServerData {
    public final String name;
    public final String ip;
    private final Type type;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    /** Stand-in: the kind of a server. */
    public enum Type {
        LAN, REALM, OTHER
    }
}

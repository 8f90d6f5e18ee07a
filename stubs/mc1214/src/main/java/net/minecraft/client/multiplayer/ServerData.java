/*
 * Stand-in of the game's server entry: its name and the address typed for it.
 */
package net.minecraft.client.multiplayer;

/** Stand-in: a server entry. */
public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}

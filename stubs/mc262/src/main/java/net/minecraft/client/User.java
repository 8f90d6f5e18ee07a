/*
 * Stand-in of the game's signed-in user: the name and id the client plays under.
 */
package net.minecraft.client;

import java.util.UUID;

/** Stand-in: the user. */
public record User(String name, UUID profileId) {
    public String getName() {
        return name;
    }
}

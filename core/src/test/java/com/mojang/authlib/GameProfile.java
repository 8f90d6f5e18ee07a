/* Test fake of authlib's player profile for ReplayPlaybackTest. */
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    public GameProfile(UUID id, String name) {
    }
}

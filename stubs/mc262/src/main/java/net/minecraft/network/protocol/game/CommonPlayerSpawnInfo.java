/*
 * Stand-in of the game's part of the join and respawn packets that says where the player spawns.
 * 26.3 gives the previous game mode as an optional, 26.4 also no seed or debug flag.
 */
package net.minecraft.network.protocol.game;

import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** Stand-in: part of the join and respawn packets that says where the player spawns. */
public record CommonPlayerSpawnInfo(Holder<?> dimensionType, ResourceKey<Level> dimension, long seed, GameType gameType,
        GameType previousGameType, boolean isDebug, boolean isFlat, Optional<GlobalPos> lastDeathLocation,
        int portalCooldown, int seaLevel) {
    public CommonPlayerSpawnInfo(Holder<?> dimensionType, ResourceKey<Level> dimension, long seed, GameType gameType,
            Optional<GameType> previousGameType, boolean isDebug, boolean isFlat, Optional<GlobalPos> lastDeathLocation,
            int portalCooldown, int seaLevel) {
        this(dimensionType, dimension, seed, gameType, previousGameType.orElse(null), isDebug, isFlat,
                lastDeathLocation, portalCooldown, seaLevel);
    }

    public CommonPlayerSpawnInfo(Holder<?> dimensionType, ResourceKey<Level> dimension, GameType gameType,
            Optional<GameType> previousGameType, boolean isFlat, Optional<GlobalPos> lastDeathLocation,
            int portalCooldown, int seaLevel) {
        this(dimensionType, dimension, 0L, gameType, previousGameType, false, isFlat, lastDeathLocation,
                portalCooldown, seaLevel);
    }
}

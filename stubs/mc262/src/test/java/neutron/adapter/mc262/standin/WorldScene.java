/*
 * What the world and entity tests set on the stand-in: a fresh level (entered on the client
 * thread, so no earlier test's state is left) with the chunks around the origin loaded and a stone
 * block at 0, 63, 0 under the player, who stands on it at 0.5, 64, 0.5 looking along +z in first
 * person, in survival; and mobs and players added to that level.
 */
package neutron.adapter.mc262.standin;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import neutron.boot.StandInGame;

/** Fresh levels and their entities for the world and entity tests. */
final class WorldScene {
    static final BlockPos FLOOR = new BlockPos(0, 63, 0);
    /** Stone: 1.5 to break, a pickaxe's block that needs the right tool to drop. */
    static final Block STONE = new Block(BlockBehaviour.Properties.of().strength(1.5F).requiresCorrectToolForDrops()
            .mapColor(MapColor.STONE).tags(BlockTags.MINEABLE_WITH_PICKAXE));

    static {
        BuiltInRegistries.BLOCK.register(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("stone")), STONE);
        new BlockItem(STONE);
    }

    private WorldScene() {
    }

    /** Leaves any server and screen, enters a new level and answers its new local player. */
    static LocalPlayer enter(StandInGame game) throws Exception {
        LocalPlayer player = game.onClient(() -> {
            Minecraft client = game.minecraft;
            client.connect(null, null);
            client.gui.setScreen(null);
            client.gui.hud.setHidden(false);
            client.options.setCameraType(CameraType.FIRST_PERSON);
            client.hitResult = null;
            client.crosshairPickEntity = null;
            ClientLevel level = new ClientLevel();
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) level.loadChunk(x, z, null);
            level.setBlock(FLOOR, STONE.defaultBlockState());
            client.setLevel(level);
            client.gameMode = new MultiPlayerGameMode(GameType.SURVIVAL, null);
            client.player.setPos(0.5, 64, 0.5);
            return client.player;
        });
        game.frames(3);
        return player;
    }

    /** A zombie at x, y, z in the player's level. */
    static Mob zombie(StandInGame game, double x, double y, double z) throws Exception {
        return add(game, new Mob(EntityTypes.ZOMBIE, game.minecraft.level), x, y, z);
    }

    /** Another player named name at x, y, z in the player's level. */
    static RemotePlayer player(StandInGame game, String name, double x, double y, double z) throws Exception {
        return add(game, new RemotePlayer(game.minecraft.level,
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name)), x, y, z);
    }

    private static <T extends Entity> T add(StandInGame game, T entity, double x, double y, double z) throws Exception {
        return game.onClient(() -> {
            entity.setPos(x, y, z);
            game.minecraft.level.addEntity(entity);
            return entity;
        });
    }
}

/*
 * The 26.2 player data the adapter reads from the stand-in: the player's name, position, biome and
 * dimension, the player context, worn armour, active effects, world day and playtime, each set on
 * the stand-in's player and level and read back through the opened adapter.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.SocketAddress;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import org.junit.jupiter.api.Test;

import neutron.spi.GameAccess;
import neutron.spi.port.G2mPlayerContext;
import neutron.spi.port.PlaytimeAccess;
import neutron.spi.port.WorldDayAccess;
import neutron.spi.state.ItemState;
import neutron.spi.state.PlayerState;
import neutron.spi.state.PotionState;

class PlayerStateTest {

    @Test
    void playerNameIsTheProfileName() throws Exception {
        StandInGame game = StandInGame.get();
        PlayerWorld.enter(game);
        assertEquals("Player", game.onClient(game.adapter.game()::playerName));
    }

    @Test
    void positionAndBiomeComeFromThePlayerAndItsChunk() throws Exception {
        StandInGame game = StandInGame.get();
        LocalPlayer player = PlayerWorld.enter(game);
        player.setPos(10.5, 64, -3.25);
        player.setYRot(90);
        player.setXRot(-15);
        GameAccess access = game.adapter.game();
        assertEquals(new PlayerState(10.5, 64, -3.25, 90, -15, null, "minecraft:overworld"),
                game.onClient(access::playerState));
        player.level().loadChunk(0, -1, PlayerWorld.registered(Registries.BIOME, "plains", new Biome()));
        assertEquals("biome.minecraft.plains", game.onClient(access::playerState).biome());
    }

    @Test
    void playerContextChangesWithTheWorld() throws Exception {
        StandInGame game = StandInGame.get();
        G2mPlayerContext context = game.port(G2mPlayerContext.class);
        PlayerWorld.enter(game);
        Object first = context.current();
        assertSame(first, context.current());
        PlayerWorld.enter(game);
        assertNotSame(first, context.current());
        game.onClient(() -> {
            game.minecraft.setLevel(null);
            return null;
        });
        assertNull(context.current());
    }

    @Test
    void armorListsTheWornStacksHeadFirst() throws Exception {
        StandInGame game = StandInGame.get();
        LocalPlayer player = PlayerWorld.enter(game);
        ItemStack helmet = PlayerWorld.stack("diamond_helmet", 1);
        helmet.set(DataComponents.DAMAGE, 10);
        helmet.set(DataComponents.MAX_DAMAGE, 363);
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        player.setItemSlot(EquipmentSlot.FEET, PlayerWorld.stack("leather_boots", 1));
        assertArrayEquals(new ItemState[] {
            new ItemState("minecraft:diamond_helmet", "item.minecraft.diamond_helmet", 1, 10, 363), null, null,
            new ItemState("minecraft:leather_boots", "item.minecraft.leather_boots", 1, 0, 0)
        }, game.onClient(game.adapter.game()::armor));
    }

    @Test
    void effectsListTheActiveOnesWithEndlessAsMinusOne() throws Exception {
        StandInGame game = StandInGame.get();
        LocalPlayer player = PlayerWorld.enter(game);
        player.addEffect(new MobEffectInstance(PlayerWorld.registered(Registries.MOB_EFFECT, "speed",
                new MobEffect("effect.minecraft.speed")), 200, 1));
        player.addEffect(new MobEffectInstance(PlayerWorld.registered(Registries.MOB_EFFECT, "night_vision",
                new MobEffect("effect.minecraft.night_vision")), MobEffectInstance.INFINITE_DURATION, 0));
        assertEquals(List.of(new PotionState("minecraft:speed", "effect.minecraft.speed", 1, 200),
                new PotionState("minecraft:night_vision", "effect.minecraft.night_vision", 0, -1)),
                game.onClient(game.adapter.game()::potions));
    }

    @Test
    void serverAddressAndPlaytimeFollowTheServerPlayedOn() throws Exception {
        StandInGame game = StandInGame.get();
        PlaytimeAccess playtime = game.port(PlaytimeAccess.class);
        PlayerWorld.enter(game);
        assertTrue(playtime.playing());
        assertNull(playtime.server());
        assertNull(game.onClient(game.adapter.game()::serverAddress));
        game.onClient(() -> {
            game.minecraft.connect(new ServerData("Local", "127.0.0.1:25565"),
                    new ClientPacketListener(new Connection((SocketAddress) null)));
            return null;
        });
        assertEquals("127.0.0.1:25565", game.onClient(game.adapter.game()::serverAddress));
        assertEquals("127.0.0.1:25565", playtime.server());
        PlayerWorld.enter(game);
    }

    @Test
    void worldDayCountsWholeDaysOfTheOverworldClock() throws Exception {
        StandInGame game = StandInGame.get();
        WorldDayAccess day = game.port(WorldDayAccess.class);
        PlayerWorld.enter(game).level().setOverworldClockTime(3 * 24000L + 23999L);
        assertEquals(3, day.day());
        game.onClient(() -> {
            game.minecraft.setLevel(null);
            return null;
        });
        assertEquals(-1, day.day());
    }
}

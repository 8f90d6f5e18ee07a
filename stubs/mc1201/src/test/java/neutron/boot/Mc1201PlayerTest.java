/*
 * The 1.20.1 game state the opened adapter reads from the stand-in: the player's name, position,
 * rotation, biome and dimension, worn armour, active effects (endless as -1), and the server's
 * address and the latency the player list gives while playing on it.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import org.junit.jupiter.api.Test;

import neutron.spi.GameAccess;
import neutron.spi.state.ItemState;
import neutron.spi.state.PlayerState;
import neutron.spi.state.PotionState;

/**
 * Mutates the shared game's registries, level and connection, and checks each read against values
 * traced from the stubs.
 */
class Mc1201PlayerTest {

    @Test
    void thePlayersStateAndServerAreReadFromTheStandIn() throws Exception {
        OpenedGame<Minecraft> game = OpenedGame.shared("1.20.1", Minecraft::new, Minecraft::frame);
        Minecraft minecraft = game.client;
        GameAccess access = game.adapter.game();
        // The registry maps the item back to its location, so the armour read can report
        // "minecraft:diamond_helmet" next to the item's own translation key.
        Item helmet = BuiltInRegistries.ITEM.register(id("diamond_helmet"), new Item("item.minecraft.diamond_helmet", 363));
        MobEffect speed = BuiltInRegistries.MOB_EFFECT.register(id("speed"), new MobEffect("effect.minecraft.speed"));
        MobEffect sight = BuiltInRegistries.MOB_EFFECT.register(id("night_vision"),
                new MobEffect("effect.minecraft.night_vision"));
        game.onClient(() -> {
            ClientLevel level = new ClientLevel(new ResourceKey<>(id("the_nether")));
            // The player is read only after setLevel, since the local player exists only while a
            // level is loaded.
            minecraft.setLevel(level);
            LocalPlayer player = minecraft.player;
            player.setPos(10.5, 64, -3.25);
            player.setYRot(90);
            player.setXRot(-15);
            // The player's block is (10, 64, -4), since floor(-3.25) is -4; shifting right by 4
            // gives chunk x 0 and chunk z -1, so this chunk holds the player and its plains key
            // becomes "biome.minecraft.plains".
            level.loadChunk(0, -1, new Holder<>(new ResourceKey<>(id("plains")), new Biome()));
            ItemStack worn = new ItemStack(helmet, 1);
            worn.setDamageValue(10);
            player.setItemSlot(EquipmentSlot.HEAD, worn);
            // Effects keep insertion order, so the potions read lists speed (amplifier 1, 200
            // ticks) before night vision, whose endless duration stays -1.
            player.addEffect(new MobEffectInstance(speed, 200, 1));
            player.addEffect(new MobEffectInstance(sight, MobEffectInstance.INFINITE_DURATION, 0));
            return null;
        });
        assertEquals("Player", game.onClient(access::playerName));
        // The dimension is given as namespace:path, "minecraft:the_nether".
        assertEquals(new PlayerState(10.5, 64, -3.25, 90, -15, "biome.minecraft.plains", "minecraft:the_nether"),
                game.onClient(access::playerState));
        // The helmet carries count 1, damage 10 and max damage 363; the three slots holding the
        // empty stack read as null.
        assertArrayEquals(new ItemState[] {
            new ItemState("minecraft:diamond_helmet", "item.minecraft.diamond_helmet", 1, 10, 363), null, null, null
        }, game.onClient(access::armor));
        assertEquals(List.of(new PotionState("minecraft:speed", "effect.minecraft.speed", 1, 200),
                new PotionState("minecraft:night_vision", "effect.minecraft.night_vision", 0, -1)),
                game.onClient(access::potions));
        // With no server entry set, there is no address yet.
        assertEquals(null, game.onClient(access::serverAddress));

        game.onClient(() -> {
            PlayerInfo info = new PlayerInfo();
            info.setLatency(42);
            ClientPacketListener listener = new ClientPacketListener(new Connection(null));
            listener.players.put(minecraft.player.getUUID(), info);
            minecraft.connect(new ServerData("Local", "127.0.0.1:25565"), listener);
            return null;
        });
        assertEquals("127.0.0.1:25565", game.onClient(access::serverAddress));
        assertEquals(42, game.onClient(access::ping));
    }

    /**
     * Every location in this test is in the minecraft namespace.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation("minecraft", path);
    }
}

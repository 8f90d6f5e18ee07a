/*
 * The 26.2 ports over the local player's inventory and held item: the item tracker's list and
 * changes, the item and potion counters, the food values of the held item and Fast Use's use
 * delay, each with stacks put into the stand-in player's slots.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import org.junit.jupiter.api.Test;

import neutron.spi.port.FoodValues;
import neutron.spi.port.InventoryCounters;
import neutron.spi.port.TrackedInventory;
import neutron.spi.port.UseDelayAccess;
import neutron.spi.state.ItemState;

class InventoryPortsTest {

    @Test
    void itemTrackerListsStacksAndReportsCountChanges() throws Exception {
        StandInGame game = StandInGame.get();
        TrackedInventory tracker = game.port(TrackedInventory.class);
        LocalPlayer player = PlayerWorld.enter(game);
        player.getInventory().setItem(0, PlayerWorld.stack("arrow", 16));
        assertEquals(Map.of(), tracker.changes());
        player.getInventory().setItem(7, PlayerWorld.stack("arrow", 4));
        player.getInventory().setItem(0, ItemStack.EMPTY);
        player.getInventory().setItem(3, PlayerWorld.stack("cobblestone", 64));
        assertEquals(Map.of("minecraft:arrow", -12, "minecraft:cobblestone", 64), tracker.changes());
        assertEquals(List.of(new ItemState("minecraft:cobblestone", "item.minecraft.cobblestone", 64, 0, 0),
                new ItemState("minecraft:arrow", "item.minecraft.arrow", 4, 0, 0)), tracker.items());
        PlayerWorld.enter(game);
        assertEquals(Map.of(), tracker.changes());
    }

    @Test
    void countersSumItemsAndPotionsOverEverySlot() throws Exception {
        StandInGame game = StandInGame.get();
        InventoryCounters counters = game.port(InventoryCounters.class);
        LocalPlayer player = PlayerWorld.enter(game);
        player.getInventory().setItem(2, PlayerWorld.stack("arrow", 16));
        player.setItemSlot(EquipmentSlot.OFFHAND, PlayerWorld.stack("arrow", 8));
        ItemStack potion = PlayerWorld.stack("splash_potion", 2);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(List.of(new MobEffectInstance(
                PlayerWorld.registered(Registries.MOB_EFFECT, "instant_health",
                        new MobEffect("effect.minecraft.instant_health")), 1, 1))));
        player.getInventory().setItem(5, potion);
        assertEquals(24, counters.items("minecraft:arrow"));
        assertEquals(2, counters.potions("minecraft:instant_health"));
        assertEquals(0, counters.potions("minecraft:speed"));
    }

    @Test
    void foodValuesAreThoseOfTheMainHandStack() throws Exception {
        StandInGame game = StandInGame.get();
        FoodValues food = game.port(FoodValues.class);
        LocalPlayer player = PlayerWorld.enter(game);
        ItemStack bread = PlayerWorld.stack("bread", 3);
        bread.set(DataComponents.FOOD, new FoodProperties(5, 6.0F, false));
        player.getInventory().setItem(1, bread);
        player.getInventory().setSelectedSlot(1);
        assertEquals(new FoodValues.Food(5, 6.0F), food.held());
        player.getInventory().setSelectedSlot(0);
        assertNull(food.held());
    }

    @Test
    void fastUseReadsAndClearsTheUseDelay() throws Exception {
        StandInGame game = StandInGame.get();
        UseDelayAccess delay = game.port(UseDelayAccess.class);
        game.minecraft.rightClickDelay = 4;
        assertEquals(4, delay.useDelay());
        delay.setUseDelay(0);
        assertEquals(0, game.minecraft.rightClickDelay);
    }
}

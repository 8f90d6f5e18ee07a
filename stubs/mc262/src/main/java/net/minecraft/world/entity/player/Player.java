/*
 * Stand-in of the game's player: its profile, abilities, food, inventory and inventory menu, and
 * where it last died.
 */
package net.minecraft.world.entity.player;

import java.util.Optional;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;

/** Stand-in: a player. */
public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final Inventory inventory = new Inventory();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    private boolean reducedDebugInfo;
    private Optional<GlobalPos> lastDeathLocation = Optional.empty();

    public Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isReducedDebugInfo() {
        return reducedDebugInfo;
    }

    public Optional<GlobalPos> getLastDeathLocation() {
        return lastDeathLocation;
    }
}

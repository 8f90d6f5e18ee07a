/*
 * Stand-in of the game's player: a living entity with a profile, whose name it goes by, and an
 * inventory, whose selected hotbar slot is its main hand. For input, camera and hand: its
 * abilities; getFlyingSpeed reads the abilities' flying speed, doubled while sprinting (the two
 * reads the fly boost hook matches), and 0.02 when not flying; isScoping is true while a spyglass
 * is in use. For replay: its food, inventory menu, and what a join tells of it. For the container
 * screens: the menu open, its inventory menu until another opens. For world and entities: its game
 * mode, its name (the profile's), attack, which takes the target as the last mob it hurt, and
 * tools: the right tool for a block is any, unless the block needs one, then the held item must
 * be; the break speed is the held item's.
 */
package net.minecraft.world.entity.player;

import java.util.Optional;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: a player. */
public abstract class Player extends Avatar {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, GameProfile profile) {
        super(level, profile.id(), 1.62F);
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public String getScoreboardName() {
        return profile.name();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getItem(inventory.getSelectedSlot()) : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemSlot(slot, stack);
    }

    // Input, camera and hand: abilities, flying speed and scoping.
    private final Abilities abilities = new Abilities();

    public Abilities getAbilities() {
        return abilities;
    }

    public float getFlyingSpeed() {
        if (!abilities.flying) return 0.02F;
        return isSprinting() ? abilities.getFlyingSpeed() * 2.0F : abilities.getFlyingSpeed();
    }

    public boolean isScoping() {
        return isUsingItem() && getUseItem().getUseAnimation() == ItemUseAnimation.SPYGLASS;
    }

    // World and entities: game mode, name, attack and tools.
    private volatile GameType gameMode = GameType.SURVIVAL;

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public Component getName() {
        return Component.literal(getGameProfile().name());
    }

    public void attack(Entity target) {
        setLastHurtMob(target);
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /** NeoForge's form, asked with the block's place; the stand-in's answer does not depend on it. */
    public boolean hasCorrectToolForDrops(BlockState state, Level level, BlockPos pos) {
        return hasCorrectToolForDrops(state);
    }

    public float getDestroySpeed(BlockState state) {
        return getMainHandItem().getDestroySpeed(state);
    }

    // Replay: food, the inventory menu, and what a join tells of the player.
    private final FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    private volatile boolean reducedDebugInfo;
    private volatile Optional<GlobalPos> lastDeathLocation = Optional.empty();

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isReducedDebugInfo() {
        return reducedDebugInfo;
    }

    public Optional<GlobalPos> getLastDeathLocation() {
        return lastDeathLocation;
    }

    // Inventory presentation: the menu open.
    public AbstractContainerMenu containerMenu = inventoryMenu;
}

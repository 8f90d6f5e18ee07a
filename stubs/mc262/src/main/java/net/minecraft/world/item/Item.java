/*
 * Stand-in of the game's item type: a registry value known by its key, how it is held while in
 * use, and the kind of equipment layer it is worn as (none for most items); its stacks show no
 * glint. For world and entities: its default stack, its use (which passes), the blocks it is the
 * right tool for (none) and its break speed (1), each of which an item type may change, and the
 * items made for blocks.
 */
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: an item type. */
public class Item {
    private final ItemUseAnimation useAnimation;

    public Item() {
        this(ItemUseAnimation.NONE);
    }

    public Item(ItemUseAnimation useAnimation) {
        this.useAnimation = useAnimation;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return useAnimation;
    }

    /** Whether stacks of this item show the enchantment glint; the stand-in's items never do. */
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    // Cosmetics: the equipment layer the item is worn as.
    private EquipmentClientInfo.LayerType wornAs;

    public EquipmentClientInfo.LayerType wornAs() {
        return wornAs;
    }

    /** Makes the item one worn as a layer of this kind. */
    public Item wornAs(EquipmentClientInfo.LayerType type) {
        wornAs = type;
        return this;
    }

    // World and entities: default stack, use, tools and block items.
    public static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    public ItemStack getDefaultInstance() {
        return new ItemStack(this, 1);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return false;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return 1.0F;
    }
}

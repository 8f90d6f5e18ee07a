/*
 * Stand-in of the game's item stack: an item holder, a count and the components set on it (damage
 * and maximum damage among them). Its name is the translation key of the item's id. A stack of a
 * built-in item holds that item's registered holder; the empty stack's item is air, and a stack of
 * air is empty.
 */
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: a stack of items. */
public final class ItemStack implements DataComponentHolder {
    public static final ItemStack EMPTY = new ItemStack((Holder<Item>) null, 0);

    private final Holder<Item> item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new ConcurrentHashMap<>();

    public ItemStack(Holder<Item> item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return getItem() == Items.AIR || count <= 0;
    }

    public Holder<Item> typeHolder() {
        return item;
    }

    public int getCount() {
        return count;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }

    public int getMaxDamage() {
        Integer max = get(DataComponents.MAX_DAMAGE);
        return max == null ? 0 : max;
    }

    public Component getHoverName() {
        return Component.translatable(item.unwrapKey().orElseThrow().identifier().toLanguageKey("item"));
    }

    // Input, camera and hand: stacks of built-in items, the item and its use animation.
    public ItemStack(Item item, int count) {
        this(BuiltInRegistries.ITEM.wrapAsHolder(item), count);
    }

    public Item getItem() {
        return item == null ? Items.AIR : item.value();
    }

    public ItemUseAnimation getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    // Visual render hooks: whether the stack shows the enchantment glint.
    public boolean hasFoil() {
        Item type = getItem();
        return type != null && type.isFoil(this);
    }

    // World and entities: use and tools, as the item has them.
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    // Replay: a stack as the stand-in's packets carry it, its item by key (the item itself is not sent).
    static final StreamCodec<FriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(FriendlyByteBuf buffer) {
            if (!buffer.readBoolean()) return EMPTY;
            var registry = new Identifier(buffer.readUtf(), buffer.readUtf());
            var id = new Identifier(buffer.readUtf(), buffer.readUtf());
            return new ItemStack(new Holder.Reference<>(new ResourceKey<>(registry, id), null), buffer.readInt());
        }

        @Override
        public void encode(FriendlyByteBuf buffer, ItemStack stack) {
            buffer.writeBoolean(!stack.isEmpty());
            if (stack.isEmpty()) return;
            var key = stack.item.unwrapKey().orElseThrow();
            buffer.writeUtf(key.registry().namespace()).writeUtf(key.registry().path());
            buffer.writeUtf(key.identifier().namespace()).writeUtf(key.identifier().path()).writeInt(stack.count);
        }
    };
}

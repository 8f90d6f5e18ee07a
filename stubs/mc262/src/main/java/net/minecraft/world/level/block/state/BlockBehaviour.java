/*
 * Stand-in of the game's block behaviour: the properties a block is made with (the light it
 * emits, destroy time, whether it needs the right tool to drop, whether it is air, whether mobs
 * spawn on it, map colour, fluid, and the tags it carries, which the stand-in sets here in place of
 * tag files), and the block state base that answers from them, and the seed its model variant is
 * picked with at a position (a plain hash of the coordinates). getDestroyProgress is the share of
 * the block a player breaks a tick: the player's speed over the destroy time, over 30 with the
 * right tool and 100 without.
 */
package net.minecraft.world.level.block.state;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.TypedInstance;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** Stand-in: how a block behaves. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Stand-in: what a block is made with. */
    public static class Properties {
        private int lightEmission;
        private float destroyTime;
        private boolean requiresCorrectToolForDrops;
        private boolean isAir;
        private boolean validSpawn = true;
        private MapColor mapColor = MapColor.NONE;
        private Fluid fluid = Fluids.EMPTY;
        private Set<TagKey<Block>> tags = Set.of();

        public static Properties of() {
            return new Properties();
        }

        public Properties lightLevel(int lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties air() {
            isAir = true;
            validSpawn = false;
            return this;
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties liquid(Fluid fluid) {
            this.fluid = fluid;
            validSpawn = false;
            return this;
        }

        @SafeVarargs
        public final Properties tags(TagKey<Block>... tags) {
            this.tags = Set.of(tags);
            return this;
        }
    }

    /** Stand-in: a block state, answering from its block's properties. */
    public abstract static class BlockStateBase implements TypedInstance<Block> {
        private final Block owner;

        protected BlockStateBase(Block owner) {
            this.owner = owner;
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return owner;
        }

        public int getLightEmission() {
            return owner.properties.lightEmission;
        }

        public long getSeed(BlockPos pos) {
            return ((long) pos.getX() * 31 + pos.getY()) * 31 + pos.getZ();
        }

        public boolean isAir() {
            return owner.properties.isAir;
        }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return owner.properties.destroyTime;
        }

        public boolean requiresCorrectToolForDrops() {
            return owner.properties.requiresCorrectToolForDrops;
        }

        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            float destroyTime = getDestroySpeed(level, pos);
            if (destroyTime == -1.0F) return 0.0F;
            int divisor = player.hasCorrectToolForDrops(asState()) ? 30 : 100;
            return player.getDestroySpeed(asState()) / destroyTime / divisor;
        }

        public MapColor getMapColor(BlockGetter level, BlockPos pos) {
            return owner.properties.mapColor;
        }

        public FluidState getFluidState() {
            return owner.properties.fluid.defaultFluidState();
        }

        public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
            return owner.properties.validSpawn;
        }

        public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, boolean includeData) {
            return owner.asItem().getDefaultInstance();
        }

        @Override
        public boolean is(TagKey<Block> tag) {
            return owner.properties.tags.contains(tag);
        }
    }
}

/*
 * The surface a minimap reads: for a block column of the client's current level, the top block's
 * height and map colour. The column's chunk must be loaded. The top is found through the level's
 * WORLD_SURFACE heightmap, whose value is the first free y above the column, and the colour is
 * the block state's map colour there, as the game's own maps draw it.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.MinimapSurface;

public final class ModernMinimapSurface implements MinimapSurface {
    private static final String LEVEL = "net/minecraft/world/level/";
    private static final String POS = "Lnet/minecraft/core/BlockPos;";

    private final Object client;
    private final MethodHandle level, loaded, height, block, color, rgb, position;
    /** The WORLD_SURFACE heightmap type, read once. */
    private final Object surface;

    /** Returns null, after logging, when a member cannot be resolved on this release. */
    public static ModernMinimapSurface bind(Host host, MemberBindings bindings, Object client) {
        try {
            return new ModernMinimapSurface(bindings, client);
        } catch (UnresolvedSymbolException missing) {
            host.log("Minimap surface unavailable", missing);
            return null;
        }
    }

    private ModernMinimapSurface(MemberBindings bindings, Object client) {
        this.client = client;
        String types = LEVEL + "levelgen/Heightmap$Types";
        level = bindings.bind("net/minecraft/client/Minecraft#level", MemberBindings.Kind.GET);
        loaded = bindings.bind(LEVEL + "LevelReader#hasChunk(II)Z", MemberBindings.Kind.VIRTUAL);
        height = bindings.bind(LEVEL + "LevelReader#getHeight(L" + types + ";II)I",
                MemberBindings.Kind.VIRTUAL);
        surface = MemberBindings.call(bindings.bind(types + "#WORLD_SURFACE", MemberBindings.Kind.GET_STATIC));
        position = bindings.bind("net/minecraft/core/BlockPos#<init>(III)V", MemberBindings.Kind.CONSTRUCTOR);
        block = bindings.bind(LEVEL + "Level#getBlockState(" + POS + ")L" + LEVEL + "block/state/BlockState;",
                MemberBindings.Kind.VIRTUAL);
        color = bindings.bind(LEVEL + "block/state/BlockBehaviour$BlockStateBase#getMapColor(L" + LEVEL
                + "BlockGetter;" + POS + ")L" + LEVEL + "material/MapColor;", MemberBindings.Kind.VIRTUAL);
        rgb = bindings.bind(LEVEL + "material/MapColor#col", MemberBindings.Kind.GET);
    }

    @Override
    public Column column(int x, int z) {
        Object world = MemberBindings.call(level, client);
        if (world == null || !(Boolean) MemberBindings.call(loaded, world, x >> 4, z >> 4)) return null;
        int top = (Integer) MemberBindings.call(height, world, surface, x, z) - 1;
        Object at = MemberBindings.call(position, x, top, z);
        Object state = MemberBindings.call(block, world, at);
        return new Column(top, (Integer) MemberBindings.call(rgb, MemberBindings.call(color, state, world, at)));
    }
}

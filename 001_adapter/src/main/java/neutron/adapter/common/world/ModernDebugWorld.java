/*
 * Implements DebugWorldAccess by reading the client's current level, loaded chunks, block states,
 * zombie spawn validity and light levels through reflectively bound members. Every handle is bound
 * once in the constructor, with names chosen by release id. `bind` logs and returns null if any
 * symbol cannot be resolved, so callers must handle a null instance. Each accessor calls its
 * handles and wraps any Throwable in an IllegalStateException that names the read. The chunk-level
 * reads expect an object obtained from loadedChunk, and the world-level reads expect the value
 * from world.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.portable.features.render.DebugWorldAccess;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;

public final class ModernDebugWorld implements DebugWorldAccess {
    private final Object minecraft;
    private final MethodHandle level, source, chunkNow, height, minY, pos, state, air, spawn,
            zombie, sky, block, brightness;

    /**
     * Only UnresolvedSymbolException becomes null; any other failure while binding propagates to
     * the caller.
     */
    public static ModernDebugWorld bind(Host host, MemberBindings bindings, Object minecraft) {
        try {
            return new ModernDebugWorld(host.releaseId(), bindings, minecraft);
        } catch (UnresolvedSymbolException missing) {
            host.log("Debug world observations unavailable", missing);
            return null;
        }
    }

    ModernDebugWorld(String release, MemberBindings bindings, Object minecraft) {
        this.minecraft = minecraft;
        level = bindings.bind("net/minecraft/client/Minecraft#level", MemberBindings.Kind.GET);
        source = bindings.bind("net/minecraft/client/multiplayer/ClientLevel#getChunkSource()"
                + "Lnet/minecraft/client/multiplayer/ClientChunkCache;",
                MemberBindings.Kind.VIRTUAL);
        chunkNow = bindings.bind("net/minecraft/world/level/chunk/ChunkSource#getChunkNow(II)"
                + "Lnet/minecraft/world/level/chunk/LevelChunk;",
                MemberBindings.Kind.VIRTUAL);
        height = bindings.bind("net/minecraft/world/level/LevelHeightAccessor#getHeight()I",
                MemberBindings.Kind.VIRTUAL);
        pos = bindings.bind("net/minecraft/core/BlockPos#<init>(III)V", MemberBindings.Kind.CONSTRUCTOR);
        state = bindings.bind("net/minecraft/world/level/chunk/LevelChunk#getBlockState("
                + "Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;",
                MemberBindings.Kind.VIRTUAL);
        air = bindings.bind("net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase"
                + "#isAir()Z", MemberBindings.Kind.VIRTUAL);
        spawn = bindings.bind("net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase"
                + "#isValidSpawn(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;"
                + "Lnet/minecraft/world/entity/EntityType;)Z", MemberBindings.Kind.VIRTUAL);
        // Only these three releases read ZOMBIE from EntityTypes; the field supplies the entity
        // type that spawnFloor tests against.
        zombie = bindings.bind(release.equals("26.2") || release.equals("26.3") || release.equals("26.4")
                ? "net/minecraft/world/entity/EntityTypes#ZOMBIE"
                : "net/minecraft/world/entity/EntityType#ZOMBIE",
                MemberBindings.Kind.GET_STATIC);
        sky = bindings.bind("net/minecraft/world/level/LightLayer#SKY", MemberBindings.Kind.GET_STATIC);
        block = bindings.bind("net/minecraft/world/level/LightLayer#BLOCK", MemberBindings.Kind.GET_STATIC);
        // Only "1.20.1" uses getMinBuildHeight; all other releases use getMinY.
        minY = bindings.bind(release.equals("1.20.1")
                ? "net/minecraft/world/level/LevelHeightAccessor#getMinBuildHeight()I"
                : "net/minecraft/world/level/LevelHeightAccessor#getMinY()I", MemberBindings.Kind.VIRTUAL);
        // 26.* releases declare getBrightness on BlockAndLightGetter, earlier ones on
        // BlockAndTintGetter; the arguments are the same.
        brightness = bindings.bind(release.startsWith("26.")
                ? "net/minecraft/world/level/BlockAndLightGetter#getBrightness("
                + "Lnet/minecraft/world/level/LightLayer;Lnet/minecraft/core/BlockPos;)I"
                : "net/minecraft/world/level/BlockAndTintGetter#getBrightness("
                + "Lnet/minecraft/world/level/LightLayer;Lnet/minecraft/core/BlockPos;)I",
                MemberBindings.Kind.VIRTUAL);
    }

    @Override
    public Object world() {
        try {
            // Reads the field on every call, so callers see the current level rather than one
            // captured when the object was created.
            return level.invoke(minecraft);
        } catch (Throwable failure) {
            throw new IllegalStateException("Current world read failed", failure);
        }
    }

    @Override
    public int minY(Object world) {
        try {
            return (int) minY.invoke(world);
        } catch (Throwable failure) {
            throw new IllegalStateException("Debug world minY read failed", failure);
        }
    }

    @Override
    public int height(Object world) {
        try {
            return (int) height.invoke(world);
        } catch (Throwable failure) {
            throw new IllegalStateException("Debug world height read failed", failure);
        }
    }

    @Override
    public Object loadedChunk(Object world, int chunkX, int chunkZ) {
        try {
            // The chunk source is fetched again on every call; the coordinates are chunk
            // coordinates, not block coordinates.
            return chunkNow.invoke(source.invoke(world), chunkX, chunkZ);
        } catch (Throwable failure) {
            throw new IllegalStateException("Debug world loadedChunk read failed", failure);
        }
    }

    @Override
    public boolean air(Object chunk, int x, int y, int z) {
        try {
            // A fresh BlockPos in block coordinates is built on every call; the lookup goes
            // through the chunk, not the world.
            return (boolean) air.invoke(state.invoke(chunk, pos.invoke(x, y, z)));
        } catch (Throwable failure) {
            throw new IllegalStateException("Debug world air read failed", failure);
        }
    }

    @Override
    public boolean spawnFloor(Object chunk, int x, int y, int z) {
        try {
            var position = pos.invoke(x, y, z);
            // The same position serves both the state lookup and the spawn check, and the chunk
            // itself is passed as the BlockGetter.
            return (boolean) spawn.invoke(state.invoke(chunk, position), chunk, position, zombie.invoke());
        } catch (Throwable failure) {
            throw new IllegalStateException("Debug world spawnFloor read failed", failure);
        }
    }

    @Override
    public int light(Object world, int x, int y, int z, boolean skylight) {
        try {
            // skylight selects the SKY or BLOCK layer constant, and brightness is read from the
            // world, not from a chunk.
            return (int) brightness.invoke(world, (skylight ? sky : block).invoke(), pos.invoke(x, y, z));
        } catch (Throwable failure) {
            throw new IllegalStateException("Debug world light read failed", failure);
        }
    }
}

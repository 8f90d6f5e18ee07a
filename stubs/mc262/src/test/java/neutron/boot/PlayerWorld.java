/*
 * What the player data and info tests set on the stand-in: a fresh singleplayer world with a new
 * local player (entered on the client thread, so no earlier test's state is left), and registered
 * values (items, effects, biomes) under "minecraft" ids.
 */
package neutron.boot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Fresh worlds and registered values for the player data tests. */
final class PlayerWorld {
    private PlayerWorld() {
    }

    /** Leaves any server, enters a new level and answers its new local player. */
    static LocalPlayer enter(StandInGame game) throws Exception {
        return game.onClient(() -> {
            Minecraft client = game.minecraft;
            client.connect(null, null);
            client.gui.setScreen(null);
            client.setLevel(new ClientLevel());
            return client.player;
        });
    }

    /** value registered in registry as minecraft:path. */
    static <T> Holder<T> registered(ResourceKey<?> registry, String path, T value) {
        return new Holder.Reference<>(ResourceKey.create(registry, Identifier.withDefaultNamespace(path)), value);
    }

    /** A stack of count items of minecraft:path. */
    static ItemStack stack(String path, int count) {
        return new ItemStack(registered(Registries.ITEM, path, new Item()), count);
    }
}

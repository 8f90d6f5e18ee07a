/*
 * Reports each use of a held item by the local player: the item's registry id and whether the use
 * went through. The hook is the ItemStack.use call inside the game mode's useItem (see
 * ItemUsePatch); its observer gets {result, stack, player, hand}, keeps to the local player in a
 * loaded level, and reads the success from the result (on releases whose use returns a result
 * holder, from the holder's result).
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.List;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.ItemUseFeed;

/** Local item-use feed. */
public final class ModernItemUse implements ItemUseFeed {
    private static final String RESULT = "net/minecraft/world/InteractionResult";
    private static final String HOLDER = "net/minecraft/world/InteractionResultHolder";

    private final Supplier<Object> level, player;
    private final MethodHandle item, registry, key, consumes;
    /** Null on releases whose item use returns the result itself. */
    private final Class<?> holder;
    private final MethodHandle holderResult;
    private volatile Listener listener;

    private ModernItemUse(MemberBindings b, Supplier<Object> level, Supplier<Object> player) {
        this.level = level;
        this.player = player;
        item = b.bind("net/minecraft/world/item/ItemStack#getItem()Lnet/minecraft/world/item/Item;",
                MemberBindings.Kind.VIRTUAL);
        registry = b.bind("net/minecraft/core/registries/BuiltInRegistries#ITEM", MemberBindings.Kind.GET_STATIC);
        key = bindEither(b, "net/minecraft/core/Registry#getKey(Ljava/lang/Object;)Lnet/minecraft/resources/",
                "Identifier;", "ResourceLocation;");
        consumes = b.bind(RESULT + "#consumesAction()Z", MemberBindings.Kind.VIRTUAL);
        Class<?> type = null;
        MethodHandle result = null;
        try {
            type = b.type(HOLDER);
            result = b.bind(HOLDER + "#getResult()L" + RESULT + ";", MemberBindings.Kind.VIRTUAL);
        } catch (UnresolvedSymbolException later) {
            type = null;
        }
        holder = type;
        holderResult = result;
    }

    /** Adds the item use hook; null, with nothing added, when a member can't be resolved. */
    public static ModernItemUse bind(Host host, MemberBindings members, Object minecraft,
            Supplier<Object> level, Supplier<Object> player, List<HookSpec> specs) {
        try {
            var feed = new ModernItemUse(members, level, player);
            specs.add(new HookSpec(ItemUsePatch.ID, "net/minecraft/client/multiplayer/MultiPlayerGameMode#useItem("
                    + "Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;)L"
                    + RESULT + ";", HookSpec.Site.ITEM_USE, 1, List.of(), false, (events, args) -> feed.used(args)));
            return feed;
        } catch (UnresolvedSymbolException unavailable) {
            host.log("Item use feed unavailable", unavailable);
            return null;
        }
    }

    @Override
    public void listen(Listener listener) {
        this.listener = listener;
    }

    private void used(Object[] args) {
        var current = listener;
        if (current == null || level.get() == null || args[2] == null || args[2] != player.get()) return;
        Object result = args[0];
        if (holder != null && holder.isInstance(result)) result = MemberBindings.call(holderResult, result);
        boolean success = result != null && (Boolean) MemberBindings.call(consumes, result);
        Object id = MemberBindings.call(key, MemberBindings.call(registry), MemberBindings.call(item, args[1]));
        current.used(id == null ? null : id.toString(), success);
    }

    /** Binds prefix + first, or prefix + second when the release names the type that way. */
    static MethodHandle bindEither(MemberBindings b, String prefix, String first, String second) {
        try {
            return b.bind(prefix + first, MemberBindings.Kind.VIRTUAL);
        } catch (UnresolvedSymbolException older) {
            return b.bind(prefix + second, MemberBindings.Kind.VIRTUAL);
        }
    }
}

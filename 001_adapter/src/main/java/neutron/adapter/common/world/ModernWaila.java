/*
 * Reads the client's current crosshair hit result through member handles bound at run time and
 * turns it into a block or entity target view that supplies a name, an icon, a registry id,
 * coordinates, light, a harvest hint and a mining rate, or health values. bind derives loader- and
 * release-dependent flags and builds the instance, and the constructor resolves every handle up
 * front, so a missing symbol aborts construction instead of failing later. target is meant to be
 * called repeatedly, and each call feeds BlockHitContext so a block hit left over from a previous
 * world or player stays hidden. The returned views compute their values on each accessor call from
 * the captured world, viewer, position and state.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.render.UiCanvas;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.CrosshairTargetAccess;
import neutron.spi.port.TargetIcon;

/** Version-gated crosshair target lookup; {@link #bind} returns null when a symbol cannot be resolved. */
public final class ModernWaila implements CrosshairTargetAccess {

    // ItemStack for directly-picked things
    private final MethodHandle asItem;         // Block -> Item
    private final MethodHandle defaultStack;   // Item -> ItemStack
    private final MethodHandle empty;          // ItemStack isEmpty
    private final MethodHandle pickBlock;      // block clone stack
    private final MethodHandle pickEntity;     // entity pick stack
    private final MethodHandle fluidState;     // BlockState -> FluidState
    private final MethodHandle fluidType;      // FluidState -> Fluid
    private final MethodHandle bucket;         // Fluid -> bucket Item (26.4: ResourceKey)
    private final MethodHandle drawItem;       // render a stack in the GUI
    private final MethodHandle itemRegistry;   // 26.4: BuiltInRegistries.ITEM (resolve bucket keys)
    private final MethodHandle itemByKey;      // 26.4: Registry.getValue(key) -> Item
    private final MethodHandle droppedItem;    // ItemEntity -> its carried item
    private final MethodHandle nameTag;        // Items.NAME_TAG holder
    private final MethodHandle playerHead;     // Items.PLAYER_HEAD holder
    private final boolean oldPick;             // 1.20.1: getCloneItemStack(level,pos,state)

    /**
     * Client instance whose hitResult field is read through the hit handle on every target call.
     */
    private final Object client;
    /**
     * False for loader ids outside the list in bind; then damagePerTick returns NaN and
     * harvestHint shows only the effective-tool line.
     */
    private final boolean sampleMining;
    /**
     * When true, toolHint runs the held-tool check even for blocks that do not require a tool for
     * drops.
     */
    private final boolean eventHarvestCheck;
    /**
     * Selects the hasCorrectToolForDrops binding that also takes level and position; the call in
     * harvestHint picks its argument count from this same flag, so the two must stay in step.
     */
    private final boolean positionHarvestCheck;
    /**
     * Queried afresh on each target call; a null world or player yields no target.
     */
    private final Supplier<Object> level;
    private final Supplier<Object> player;
    /**
     * blockKind and entityKind read enum constants that target compares by identity with the
     * result of kind.
     */
    private final MethodHandle hit, kind, blockKind, entityKind, position, source, chunkNow, stateAt, air;
    private final MethodHandle blockOf, blockName, registry, key, x, y, z;
    private final MethodHandle hardness, requiresTool, correctTool, progress, creative, brightness;
    /**
     * isTagged is the block-state tag test that ToolCategory.matches receives; healthOf's receiver
     * type also decides whether an entity counts as living.
     */
    private final MethodHandle hitEntity, entityWorld, invisible, spectator, entityName, plain,
            healthOf, maxHealthOf, isTagged;
    /**
     * Filled once by the constructor; insertion order is the order of names in the hint, e.g.
     * "Effective tool: Pickaxe / Axe".
     */
    private final List<ToolCategory> tools = new ArrayList<>();

    /**
     * Lets the anonymous views in target be both a target and an icon source.
     */
    private interface IconBlock extends CrosshairTargetAccess.BlockTarget, TargetIcon.Source { }
    private interface IconEntity extends CrosshairTargetAccess.EntityTarget, TargetIcon.Source { }

    /**
     * A display name plus any number of tag handles; a state matches the category when it carries
     * at least one of the tags.
     */
    private record ToolCategory(String name, List<MethodHandle> tags) {
        ToolCategory(MemberBindings bindings, String name, String... fields) {
            // Each field name becomes a GET_STATIC binding on BlockTags, resolved while the
            // enclosing constructor runs, so an unresolvable field makes bind return null.
            this(name, java.util.Arrays.stream(fields)
                    .map(field -> bindings.bind("net/minecraft/tags/BlockTags#" + field,
                            MemberBindings.Kind.GET_STATIC)).toList());
        }

        boolean matches(MethodHandle isTagged, Object state) {
            for (MethodHandle tag : tags) {
                // The tag value is fetched on every check; the loop stops at the first tag the
                // state carries.
                if ((boolean) MemberBindings.call(isTagged, state, MemberBindings.call(tag))) return true;
            }
            return false;
        }
    }

    /** Suppresses block targets after a world or player change until a new block hit result arrives. */
    private final BlockHitContext context = new BlockHitContext();

    /**
     * Holds world and player through weak references, so only identity is compared, while the last
     * block hit is held strongly for its own identity comparison.
     */
    static final class BlockHitContext {
        private WeakReference<Object> world = new WeakReference<>(null);
        private WeakReference<Object> player = new WeakReference<>(null);
        private Object lastBlockHit;
        private boolean stale;

        /**
         * Returns true only when world, player and hit are all non-null and a hit object differing
         * from the last one has arrived since the latest world or player change. Example: hit h1
         * is accepted, the player changes world, stale becomes true, and h1 is still refused; a
         * new hit h2 clears stale and is accepted.
         */
        boolean accepts(Object currentWorld, Object currentPlayer, Object blockHit) {
            // A cleared weak reference yields null, which counts as a change unless the current
            // value is null too.
            if (world.get() != currentWorld || player.get() != currentPlayer) {
                world = new WeakReference<>(currentWorld);
                player = new WeakReference<>(currentPlayer);
                stale = true;
            }
            // The same hit object seen before the change leaves stale set; a null hit never clears
            // it.
            if (blockHit != null && blockHit != lastBlockHit) {
                lastBlockHit = blockHit;
                stale = false;
            }
            // stale is also set when world or player becomes null, so the next non-null pair needs
            // a fresh hit too.
            return currentWorld != null && currentPlayer != null && blockHit != null && !stale;
        }
    }

    public static ModernWaila bind(Host host, MemberBindings bindings, Object client,
            Supplier<Object> level, Supplier<Object> player) {
        try {
            // Any loader id not listed disables mining sampling.
            boolean sampleMining = switch (host.loader()) {
                case "vanilla", "fabric", "quilt", "forge", "neoforge" -> true;
                default -> false;
            };
            // Only the loader ids forge and neoforge force the held-tool check.
            boolean eventHarvestCheck = host.loader().equals("forge") || host.loader().equals("neoforge");
            // E.g. neoforge on release "1.21.4" gives true and binds the position-aware check,
            // while neoforge on "1.20.1" gives false.
            boolean positionHarvestCheck = host.loader().equals("neoforge")
                    && !"1.20.1".equals(host.releaseId());
            // The release id is used again in the constructor to choose symbol names.
            return new ModernWaila(host.releaseId(), bindings, client, level, player, sampleMining,
                    eventHarvestCheck, positionHarvestCheck);
        } catch (UnresolvedSymbolException missing) {
            // Any unresolved symbol disables the whole feature; callers must handle the null.
            host.log("WAILA unavailable", missing);
            return null;
        }
    }

    /**
     * Keeps both harvest-check flags false, so only the loader-independent binding paths are used.
     */
    ModernWaila(String release, MemberBindings b, Object client,
            Supplier<Object> level, Supplier<Object> player, boolean sampleMining) {
        this(release, b, client, level, player, sampleMining, false, false);
    }

    ModernWaila(String release, MemberBindings b, Object client,
            Supplier<Object> level, Supplier<Object> player, boolean sampleMining,
            boolean eventHarvestCheck, boolean positionHarvestCheck) {
        // Every binding is made in this constructor before any target exists, so a failure
        // surfaces from bind rather than during rendering.
        asItem = b.bind("net/minecraft/world/level/block/Block#asItem()Lnet/minecraft/world/item/Item;",
                MemberBindings.Kind.VIRTUAL);
        defaultStack = b.bind("net/minecraft/world/item/Item#getDefaultInstance()Lnet/minecraft/world/item/ItemStack;",
                MemberBindings.Kind.VIRTUAL);
        empty = b.bind("net/minecraft/world/item/ItemStack#isEmpty()Z", MemberBindings.Kind.VIRTUAL);
        pickEntity = b.bind("net/minecraft/world/entity/Entity#getPickResult()Lnet/minecraft/world/item/ItemStack;",
                MemberBindings.Kind.VIRTUAL);
        fluidState = b.bind("net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase#getFluidState()Lnet/minecraft/world/level/material/FluidState;",
                MemberBindings.Kind.VIRTUAL);
        fluidType = b.bind("net/minecraft/world/level/material/FluidState#getType()Lnet/minecraft/world/level/material/Fluid;",
                MemberBindings.Kind.VIRTUAL);
        // Fluid.getBucket() returns a ResourceKey<Item> on 26.4 and the Item otherwise;
        // the key is resolved through the item registry.
        boolean keyedBucket = release.equals("26.4");
        // The declared return type in the descriptor must match the release, or the binding cannot
        // resolve.
        bucket = b.bind("net/minecraft/world/level/material/Fluid#getBucket()L"
                + (keyedBucket ? "net/minecraft/resources/ResourceKey"
                   : "net/minecraft/world/item/Item") + ";", MemberBindings.Kind.VIRTUAL);
        // Bound only for keyed buckets; a null itemByKey tells icon() that getBucket already
        // returned an Item.
        itemRegistry = keyedBucket ? b.bind("net/minecraft/core/registries/BuiltInRegistries#ITEM",
                MemberBindings.Kind.GET_STATIC) : null;
        itemByKey = keyedBucket ? b.bind("net/minecraft/core/Registry#getValue(Lnet/minecraft/resources/ResourceKey;)Ljava/lang/Object;",
                MemberBindings.Kind.VIRTUAL) : null;
        droppedItem = b.bind("net/minecraft/world/entity/item/ItemEntity#getItem()Lnet/minecraft/world/item/ItemStack;",
                MemberBindings.Kind.VIRTUAL);
        nameTag = b.bind("net/minecraft/world/item/Items#NAME_TAG", MemberBindings.Kind.GET_STATIC);
        playerHead = b.bind("net/minecraft/world/item/Items#PLAYER_HEAD", MemberBindings.Kind.GET_STATIC);
        // Also decides the argument order in icon(): a Block receiver with level, position and
        // state, or a BlockState receiver with level, position and false.
        oldPick = release.equals("1.20.1");
        pickBlock = b.bind(oldPick
                ? "net/minecraft/world/level/block/Block#getCloneItemStack(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Lnet/minecraft/world/item/ItemStack;"
                : "net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase#getCloneItemStack(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/core/BlockPos;Z)Lnet/minecraft/world/item/ItemStack;",
                MemberBindings.Kind.VIRTUAL);
        // Releases whose id starts with "26." draw through a differently named class and method
        // with the same stack and two int arguments.
        drawItem = b.bind(release.startsWith("26.")
                ? "net/minecraft/client/gui/GuiGraphicsExtractor#item(Lnet/minecraft/world/item/ItemStack;II)V"
                : "net/minecraft/client/gui/GuiGraphics#renderItem(Lnet/minecraft/world/item/ItemStack;II)V",
                MemberBindings.Kind.VIRTUAL);
        this.sampleMining = sampleMining;
        this.eventHarvestCheck = eventHarvestCheck;
        this.positionHarvestCheck = positionHarvestCheck;
        this.client = client;
        this.level = level;
        this.player = player;
        // Reads an instance field of the client, not a static, so the client object is the
        // receiver.
        hit = b.bind("net/minecraft/client/Minecraft#hitResult", MemberBindings.Kind.GET);
        kind = b.bind("net/minecraft/world/phys/HitResult#getType()Lnet/minecraft/world/phys/HitResult$Type;",
                MemberBindings.Kind.VIRTUAL);
        blockKind = b.bind("net/minecraft/world/phys/HitResult$Type#BLOCK", MemberBindings.Kind.GET_STATIC);
        entityKind = b.bind("net/minecraft/world/phys/HitResult$Type#ENTITY", MemberBindings.Kind.GET_STATIC);
        position = b.bind("net/minecraft/world/phys/BlockHitResult#getBlockPos()Lnet/minecraft/core/BlockPos;",
                MemberBindings.Kind.VIRTUAL);
        source = b.bind("net/minecraft/client/multiplayer/ClientLevel#getChunkSource()Lnet/minecraft/client/multiplayer/ClientChunkCache;",
                MemberBindings.Kind.VIRTUAL);
        chunkNow = b.bind("net/minecraft/world/level/chunk/ChunkSource#getChunkNow(II)Lnet/minecraft/world/level/chunk/LevelChunk;",
                MemberBindings.Kind.VIRTUAL);
        stateAt = b.bind("net/minecraft/world/level/chunk/LevelChunk#getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;",
                MemberBindings.Kind.VIRTUAL);
        air = b.bind("net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase#isAir()Z",
                MemberBindings.Kind.VIRTUAL);
        blockOf = b.bind("net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase#getBlock()Lnet/minecraft/world/level/block/Block;",
                MemberBindings.Kind.VIRTUAL);
        blockName = b.bind("net/minecraft/world/level/block/Block#getName()Lnet/minecraft/network/chat/MutableComponent;",
                MemberBindings.Kind.VIRTUAL);
        registry = b.bind("net/minecraft/core/registries/BuiltInRegistries#BLOCK", MemberBindings.Kind.GET_STATIC);
        x = b.bind("net/minecraft/core/Vec3i#getX()I", MemberBindings.Kind.VIRTUAL);
        y = b.bind("net/minecraft/core/Vec3i#getY()I", MemberBindings.Kind.VIRTUAL);
        z = b.bind("net/minecraft/core/Vec3i#getZ()I", MemberBindings.Kind.VIRTUAL);
        // The tag test is bound on a different owner class for "26." releases; the call site
        // passes a state either way.
        String tagOwner = release.startsWith("26.")
                ? "net/minecraft/core/TypedInstance"
                : "net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase";
        isTagged = b.bind(tagOwner + "#is(Lnet/minecraft/tags/TagKey;)Z", MemberBindings.Kind.VIRTUAL);
        tools.add(new ToolCategory(b, "Pickaxe", "MINEABLE_WITH_PICKAXE"));
        tools.add(new ToolCategory(b, "Axe", "MINEABLE_WITH_AXE"));
        tools.add(new ToolCategory(b, "Shovel", "MINEABLE_WITH_SHOVEL"));
        tools.add(new ToolCategory(b, "Hoe", "MINEABLE_WITH_HOE"));
        // For these two releases the sword category binds one tag field; for others it binds two.
        if (release.equals("1.20.1") || release.equals("1.21.4")) {
            tools.add(new ToolCategory(b, "Sword", "SWORD_EFFICIENT"));
        } else {
            tools.add(new ToolCategory(b, "Sword", "SWORD_EFFICIENT", "SWORD_INSTANTLY_MINES"));
        }
        // Shears tags are only bound on 26.2 through 26.4.
        if (release.equals("26.2") || release.equals("26.3") || release.equals("26.4")) {
            // Three shears tags share one category, so any one of them is enough to list "Shears".
            tools.add(new ToolCategory(b, "Shears", "SHEARS_EXTREME_BREAKING_SPEED",
                    "SHEARS_MAJOR_BREAKING_SPEED", "SHEARS_MINOR_BREAKING_SPEED"));
        }
        hardness = b.bind("net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase#getDestroySpeed(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)F",
                MemberBindings.Kind.VIRTUAL);
        requiresTool = b.bind("net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase#requiresCorrectToolForDrops()Z",
                MemberBindings.Kind.VIRTUAL);
        // Arity here must match the branch in harvestHint that passes level and position only when
        // positionHarvestCheck is set.
        correctTool = b.bind(positionHarvestCheck
                ? "net/minecraft/world/entity/player/Player#hasCorrectToolForDrops(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)Z"
                : "net/minecraft/world/entity/player/Player#hasCorrectToolForDrops(Lnet/minecraft/world/level/block/state/BlockState;)Z",
                MemberBindings.Kind.VIRTUAL);
        progress = b.bind("net/minecraft/world/level/block/state/BlockBehaviour$BlockStateBase#getDestroyProgress(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)F",
                MemberBindings.Kind.VIRTUAL);
        creative = b.bind("net/minecraft/world/entity/player/Player#isCreative()Z", MemberBindings.Kind.VIRTUAL);
        brightness = b.bind("net/minecraft/world/level/LevelReader#getMaxLocalRawBrightness(Lnet/minecraft/core/BlockPos;)I",
                MemberBindings.Kind.VIRTUAL);
        hitEntity = b.bind("net/minecraft/world/phys/EntityHitResult#getEntity()Lnet/minecraft/world/entity/Entity;",
                MemberBindings.Kind.VIRTUAL);
        entityWorld = b.bind("net/minecraft/world/entity/Entity#level()Lnet/minecraft/world/level/Level;",
                MemberBindings.Kind.VIRTUAL);
        invisible = b.bind("net/minecraft/world/entity/Entity#isInvisibleTo(Lnet/minecraft/world/entity/player/Player;)Z",
                MemberBindings.Kind.VIRTUAL);
        spectator = b.bind("net/minecraft/world/entity/Entity#isSpectator()Z", MemberBindings.Kind.VIRTUAL);
        entityName = b.bind("net/minecraft/world/entity/Entity#getName()Lnet/minecraft/network/chat/Component;",
                MemberBindings.Kind.VIRTUAL);
        plain = b.bind("net/minecraft/network/chat/Component#getString()Ljava/lang/String;",
                MemberBindings.Kind.VIRTUAL);
        healthOf = b.bind("net/minecraft/world/entity/LivingEntity#getHealth()F", MemberBindings.Kind.VIRTUAL);
        maxHealthOf = b.bind("net/minecraft/world/entity/LivingEntity#getMaxHealth()F", MemberBindings.Kind.VIRTUAL);
        // The return type of Registry.getKey is named differently on these two releases, so the
        // descriptor changes.
        String id = release.equals("1.20.1") || release.equals("1.21.4")
                ? "ResourceLocation" : "Identifier";
        key = b.bind("net/minecraft/core/Registry#getKey(Ljava/lang/Object;)Lnet/minecraft/resources/" + id + ";",
                MemberBindings.Kind.VIRTUAL);
    }

    /**
     * A null stack counts as empty without calling isEmpty.
     */
    private boolean nonempty(Object stack) {
        return stack != null && !(boolean) MemberBindings.call(empty, stack);
    }

    /**
     * The draw handle renders at 0,0 of the graphics object that nativeGui supplies, with x and y
     * passed to nativeGui; the stack is captured at creation.
     */
    private TargetIcon iconFor(Object stack) {
        if (!nonempty(stack)) return null;
        return (canvas, x, y) -> ((UiCanvas) canvas).nativeGui(x, y,
                graphics -> MemberBindings.call(drawItem, graphics, stack, 0, 0));
    }

    /**
     * With includeEntities false, only block hits can produce a target.
     */
    public CrosshairTargetAccess.Target target(boolean includeEntities) {
        Object world = level.get();
        Object viewer = player.get();
        Object result = MemberBindings.call(hit, client);
        // The viewer's own level must be the same object as the supplied world; otherwise no
        // target is built.
        boolean validViewer = world != null && viewer != null
                && MemberBindings.call(entityWorld, viewer) == world;
        Object type = result == null ? null : MemberBindings.call(kind, result);
        // The enum constant is read on each call and compared by identity.
        boolean isBlock = type != null && type == MemberBindings.call(blockKind);
        // Fed on every call, even without a block hit, so world and player changes are tracked.
        boolean freshBlock = context.accepts(validViewer ? world : null,
                validViewer ? viewer : null, isBlock ? result : null);
        // Runs after context.accepts so tracking stays current even when nothing is returned.
        if (!validViewer || result == null) return null;
        if (isBlock) {
            if (!freshBlock) return null;
            Object pos = MemberBindings.call(position, result);
            int px = (int) MemberBindings.call(x, pos), pz = (int) MemberBindings.call(z, pos);
            // Arithmetic shift gives the chunk index with floor semantics, e.g. px 31 gives 1 and
            // px -17 gives -2.
            Object chunk = MemberBindings.call(chunkNow, MemberBindings.call(source, world),
                    px >> 4, pz >> 4);
            // A chunk not currently loaded yields no target instead of forcing a load.
            if (chunk == null) return null;
            Object state = MemberBindings.call(stateAt, chunk, pos);
            // Air is never shown as a target.
            if ((boolean) MemberBindings.call(air, state)) return null;
            Object block = MemberBindings.call(blockOf, state);
            return new IconBlock() {
                @Override public TargetIcon icon() {
                    // Fallback order: the block's item, then the clone stack, then the fluid's
                    // bucket item; the result is recomputed on every icon() call.
                    Object stack = MemberBindings.call(defaultStack, MemberBindings.call(asItem, block));
                    if (!nonempty(stack))
                        stack = oldPick
                                ? MemberBindings.call(pickBlock, block, world, pos, state)
                                : MemberBindings.call(pickBlock, state, world, pos, false);
                    if (!nonempty(stack)) {
                        // Fluids fall back to their bucket item.
                        Object item = MemberBindings.call(bucket,
                                MemberBindings.call(fluidType, MemberBindings.call(fluidState, state)));
                        // Only when itemByKey is bound is the bucket value a key that must be
                        // looked up in the item registry.
                        if (item != null && itemByKey != null)
                            item = MemberBindings.call(itemByKey, MemberBindings.call(itemRegistry), item);
                        if (item != null) stack = MemberBindings.call(defaultStack, item);
                    }
                    return iconFor(stack);
                }
                @Override public String name() {
                    return (String) MemberBindings.call(plain, MemberBindings.call(blockName, block));
                }
                @Override public String registryId() {
                    // The block is looked up in the block registry; a null key gives a null id.
                    Object id = MemberBindings.call(key, MemberBindings.call(registry), block);
                    return id == null ? null : id.toString();
                }
                @Override public String coordinates() {
                    // The Y value is read lazily here; X and Z were captured as ints when the
                    // target was built.
                    return "X " + px + "  Y " + MemberBindings.call(y, pos) + "  Z " + pz;
                }
                @Override public int light() {
                    return (int) MemberBindings.call(brightness, world, pos);
                }
                @Override public String harvestHint() {
                    // A negative destroy speed yields no hint at all.
                    if ((float) MemberBindings.call(hardness, state, world, pos) < 0) return null;
                    java.util.List<String> effective = new java.util.ArrayList<>();
                    for (ToolCategory tool : tools) {
                        if (tool.matches(isTagged, state)) effective.add(tool.name());
                    }
                    // The held-tool check is passed as a supplier so toolHint calls it only when
                    // its result is needed.
                    return toolHint(effective, sampleMining,
                            (boolean) MemberBindings.call(requiresTool, state),
                            eventHarvestCheck, () -> positionHarvestCheck
                                    ? (boolean) MemberBindings.call(correctTool, viewer, state, world, pos)
                                    : (boolean) MemberBindings.call(correctTool, viewer, state));
                }
                @Override public float damagePerTick() {
                    // Spectator and creative checks and progress are suppliers, so none runs when
                    // sampling is off.
                    return miningProgress(sampleMining,
                            () -> (boolean) MemberBindings.call(spectator, viewer),
                            () -> (boolean) MemberBindings.call(creative, viewer),
                            () -> (float) MemberBindings.call(progress, state, viewer, world, pos));
                }
            };
        }
        // Entities are only considered when the caller asks for them.
        if (!includeEntities) return null;
        // Any hit type other than block or entity yields no target.
        if (type != MemberBindings.call(entityKind)) return null;
        Object entity = MemberBindings.call(hitEntity, result);
        // Entities in another level, spectators, and entities invisible to the viewer are hidden.
        if (entity == null || MemberBindings.call(entityWorld, entity) != world
                || (boolean) MemberBindings.call(spectator, entity)
                || (boolean) MemberBindings.call(invisible, entity, viewer)) return null;
        // The receiver type of the health handle is used as the living-entity class, so non-living
        // entities report no health.
        boolean living = healthOf.type().parameterType(0).isInstance(entity);
        return new IconEntity() {
            @Override public TargetIcon icon() {
                Object stack = MemberBindings.call(pickEntity, entity);
                // Dropped items fall back to the stack they carry when the pick result is empty.
                if (!nonempty(stack) && droppedItem.type().parameterType(0).isInstance(entity))
                    stack = MemberBindings.call(droppedItem, entity);
                // The last fallback is a player head for instances of the player class, whose type
                // comes from the creative handle's receiver, and a name tag for everything else.
                if (!nonempty(stack))
                    stack = MemberBindings.call(defaultStack, MemberBindings.call(creative.type().parameterType(0)
                            .isInstance(entity) ? playerHead : nameTag));
                return iconFor(stack);
            }
            @Override public String name() {
                return (String) MemberBindings.call(plain, MemberBindings.call(entityName, entity));
            }
            @Override public boolean hasHealth() { return living; }
            // NaN marks health as absent for non-living entities; hasHealth gives the same answer
            // as a boolean.
            @Override public float health() {
                return living ? (float) MemberBindings.call(healthOf, entity) : Float.NaN;
            }
            @Override public float maxHealth() {
                return living ? (float) MemberBindings.call(maxHealthOf, entity) : Float.NaN;
            }
        };
    }

    /** The break progress per tick, 1 in creative, or NaN when mining is not sampled
     *  or the viewer is a spectator. */
    static float miningProgress(boolean sampleMining, java.util.function.BooleanSupplier spectator,
            java.util.function.BooleanSupplier creative,
            java.util.function.DoubleSupplier nativeProgress) {
        // The spectator check runs before the creative check, so a spectator always gets NaN.
        if (!sampleMining || spectator.getAsBoolean()) return Float.NaN;
        // Creative players break instantly.
        if (creative.getAsBoolean()) return 1f;
        // The native progress value passes through unchanged apart from the float cast.
        return (float) nativeProgress.getAsDouble();
    }

    /** Builds the effective-tool line and, when mining is sampled, the harvest status.
     *  The held-tool check runs when the block requires a tool or the loader checks
     *  harvesting by event. */
    static String toolHint(java.util.List<String> effective, boolean sampleMining, boolean required,
            java.util.function.BooleanSupplier held) { return toolHint(effective, sampleMining, required, false, held); }

    static String toolHint(java.util.List<String> effective, boolean sampleMining, boolean required,
            boolean eventHarvestCheck, java.util.function.BooleanSupplier held) {
        // Null when no category matched, so a block without tool tags can still get just a status
        // line.
        String tools = effective.isEmpty() ? null : "Effective tool: " + String.join(" / ", effective);
        if (!sampleMining) return tools;
        // Parsed as (!required && !eventHarvestCheck) || held, so held is only called when a tool
        // is required or the event check is on. Example: required false with event check on calls
        // held, and false gives "Different tool needed to harvest".
        boolean canHarvest = !required && !eventHarvestCheck || held.getAsBoolean();
        String status = !canHarvest ? "Different tool needed to harvest"
                : !required ? "No harvest tool needed" : "Held tool can harvest";
        // Example: effective ["Pickaxe"], required and held true gives "Effective tool: Pickaxe
        // (Held tool can harvest)"; no tools gives just the status.
        return tools == null ? status : tools + " (" + status + ")";
    }
}

/*
 * Maps a game release onto one of three call shapes for the cape layer and resolves, through the
 * supplied NameResolver and game class loader, the members used to decide whether a cape is drawn.
 * The static methods are pure lookups: abi picks the shape, entry builds the id of the hooked
 * layer method, and symbols lists every id the instance will need. The constructor turns those ids
 * into method handles and static constants. inspect then runs them against one rendered player or
 * render state on each call.
 */
package neutron.adapter.common.cosmetics.capes;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import neutron.spi.NameResolver;

/**
 * Resolves the cape layer entry point and the members that decide whether a
 * cape is drawn, for each supported game release.
 */
public final class CapeBindings {
    private static final String STATE = "net/minecraft/client/renderer/entity/state/";
    private static final String WORLD = "net/minecraft/world/";
    private static final String PLAYER = "net/minecraft/client/player/AbstractClientPlayer";
    private static final String CAPE_LOADED = PLAYER + "#isCapeLoaded()Z";
    private static final String PART = WORLD + "entity/player/PlayerModelPart";
    private static final String STACK = WORLD + "item/ItemStack";
    private static final String SLOT = WORLD + "entity/EquipmentSlot";
    private static final String LAYER = "net/minecraft/client/renderer/entity/layers/CapeLayer";
    private static final String TYPE = "net/minecraft/client/resources/model/EquipmentClientInfo$LayerType";
    private static final String POSE = "Lcom/mojang/blaze3d/vertex/PoseStack;";
    private static final String RENDER = "Lnet/minecraft/client/renderer/";

    /**
     * LIVE reads the player object directly, while PLAYER_STATE and AVATAR_STATE read from a
     * per-frame render state object.
     */
    enum Abi { LIVE, PLAYER_STATE, AVATAR_STATE }

    /**
     * Any release not listed throws IllegalArgumentException, so entry, symbols and the
     * constructor all fail before any lookup is tried.
     */
    static Abi abi(String release) {
        return switch (release) {
            case "1.20.1" -> Abi.LIVE;
            case "1.21.4" -> Abi.PLAYER_STATE;
            case "1.21.11", "26.1", "26.1.1", "26.1.2", "26.2", "26.3", "26.4" -> Abi.AVATAR_STATE;
            default -> throw new IllegalArgumentException("Unsupported cape ABI " + release);
        };
    }

    static String entry(Abi abi) {
        // The id is the layer owner plus "#name(descriptor)". The LIVE render takes the player and
        // six floats. The later shapes take a render state and two floats, and AVATAR_STATE hooks
        // submit rather than render.
        return LAYER + switch (abi) {
            case LIVE -> "#render(" + POSE + RENDER
                    + "MultiBufferSource;ILnet/minecraft/client/player/AbstractClientPlayer;FFFFFF)V";
            case PLAYER_STATE -> "#render(" + POSE + RENDER + "MultiBufferSource;IL" + STATE
                    + "PlayerRenderState;FF)V";
            case AVATAR_STATE -> "#submit(" + POSE + RENDER + "SubmitNodeCollector;IL" + STATE
                    + "AvatarRenderState;FF)V";
        };
    }

    /**
     * Holds the member ids for one shape; a null slot marks a member that shape does not use. LIVE
     * leaves humanoid and skin null, and the state shapes leave part and slot null.
     */
    private record Members(
            String invisible, String spectator, String shown, String cape, String chest, String wings,
            String equipmentTest, String humanoid, String part, String slot, String skin) {
        static Members forAbi(Abi abi) {
            if (abi == Abi.LIVE) {
                return new Members(
                        WORLD + "entity/Entity#isInvisible()Z",
                        PLAYER + "#isSpectator()Z",
                        WORLD + "entity/player/Player#isModelPartShown(L" + PART + ";)Z",
                        PLAYER + "#getCloakTextureLocation()Lnet/minecraft/resources/ResourceLocation;",
                        WORLD + "entity/LivingEntity#getItemBySlot(L" + SLOT + ";)L" + STACK + ";",
                        WORLD + "item/Items#ELYTRA",
                        STACK + "#is(Lnet/minecraft/world/item/Item;)Z",
                        null,
                        PART + "#CAPE",
                        SLOT + "#CHEST",
                        null);
            }
            // Most state members carry no descriptor in their id. Access.read reads such a member
            // as a field whenever the resolved descriptor does not start with "(".
            String state = STATE + (abi == Abi.PLAYER_STATE ? "PlayerRenderState" : "AvatarRenderState");
            // The cape accessor moves between shapes. PLAYER_STATE calls capeTexture on the client
            // PlayerSkin, while AVATAR_STATE calls cape on the world PlayerSkin, which returns a
            // ClientAsset texture.
            String cape = abi == Abi.PLAYER_STATE
                    ? "net/minecraft/client/resources/PlayerSkin#capeTexture()Lnet/minecraft/resources/ResourceLocation;"
                    : WORLD + "entity/player/PlayerSkin#cape()Lnet/minecraft/core/ClientAsset$Texture;";
            return new Members(
                    "net/minecraft/client/renderer/entity/state/EntityRenderState#isInvisible", state + "#isSpectator",
                    state + "#showCape", cape, STATE + "HumanoidRenderState#chestEquipment", TYPE + "#WINGS", LAYER + "#hasLayer(L" + STACK + ";L" + TYPE + ";)Z", TYPE + "#HUMANOID", null, null,
                    state + "#skin");
        }
    }

    public static String entry(String release) {
        return entry(abi(release));
    }

    /**
     * The entry id always comes first, followed by the shared members and then the shape-specific
     * ones. List.of rejects nulls, which is why each branch adds only the ids that are non-null
     * for its shape.
     */
    public static List<String> symbols(String release) {
        Abi abi = abi(release);
        Members m = Members.forAbi(abi);
        List<String> ids = new ArrayList<>(List.of(entry(abi), m.invisible, m.spectator, m.shown, m.cape, m.chest,
                m.wings, m.equipmentTest));
        if (abi == Abi.LIVE) ids.addAll(List.of(m.part, m.slot, CAPE_LOADED));
        else ids.addAll(List.of(m.humanoid, m.skin));
        return List.copyOf(ids);
    }

    private final Abi abi;
    private final MethodHandle invisible;
    private final MethodHandle spectator;
    private final MethodHandle shown;
    private final MethodHandle cape;
    private final MethodHandle chest;
    private final MethodHandle equipmentTest;
    private final MethodHandle skin;
    private final MethodHandle capeLoaded;
    /**
     * Static values such as enum entries or item constants are kept as plain Objects and passed as
     * arguments to the handles.
     */
    private final Object wings;
    private final Object humanoid;
    private final Object part;
    private final Object slot;

    /**
     * Every lookup runs eagerly, so a missing or mismatched member throws here and no half-bound
     * instance exists. capeLoaded and skin stay null when the shape does not use them.
     */
    public CapeBindings(String release, NameResolver names, ClassLoader game) throws ReflectiveOperationException {
        abi = abi(release);
        Members m = Members.forAbi(abi);
        Access access = new Access(names, game);
        invisible = access.read(m.invisible);
        spectator = access.read(m.spectator);
        shown = access.read(m.shown);
        cape = access.read(m.cape);
        chest = access.read(m.chest);
        equipmentTest = access.read(m.equipmentTest);
        capeLoaded = abi == Abi.LIVE ? access.read(CAPE_LOADED) : null;
        skin = m.skin == null ? null : access.read(m.skin);
        wings = access.constant(m.wings);
        humanoid = access.constant(m.humanoid);
        part = access.constant(m.part);
        slot = access.constant(m.slot);
    }

    private record Access(NameResolver names, ClassLoader game) {
        MethodHandle read(String id) throws ReflectiveOperationException {
            // The owner is loaded without being initialised, through the game loader, after its
            // slash-separated name is converted to dotted form.
            Class<?> owner = Class.forName(names.owner(id).replace('/', '.'), false, game);
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodHandles.Lookup ownerLookup = lookup.in(owner);
            String name = names.memberName(id);
            String desc = names.descriptor(id);
            if (desc.startsWith("(")) {
                MethodType type = MethodType.fromMethodDescriptorString(desc, game);
                try {
                    // A lookup narrowed to the owner cannot reach private members and throws
                    // IllegalAccessException. The retry uses privateLookupIn, which can.
                    return ownerLookup.findVirtual(owner, name, type);
                } catch (IllegalAccessException privateMember) {
                    return MethodHandles.privateLookupIn(owner, lookup)
                            .findVirtual(owner, name, type);
                }
            }
            // A field descriptor is wrapped as "()desc" so that MethodType can parse it with the
            // game loader; its return type is then the field's type.
            Class<?> type = MethodType.fromMethodDescriptorString("()" + desc, game).returnType();
            return ownerLookup.findGetter(owner, name, type);
        }

        Object constant(String id) throws ReflectiveOperationException {
            // A null id yields null, which lets the constructor pass unused shape members straight
            // through.
            if (id == null) return null;
            Class<?> owner = Class.forName(names.owner(id).replace('/', '.'), false, game);
            Field field = owner.getDeclaredField(names.memberName(id));
            // The declared field's type must match the resolved descriptor exactly, or
            // NoSuchFieldException is thrown. The static value is then read with a null receiver.
            if (!field.getType().descriptorString().equals(names.descriptor(id)))
                throw new NoSuchFieldException(id);
            return field.get(null);
        }
    }

    /**
     * Returns null when no cape should be drawn: the actor is invisible or a spectator, the cape
     * part is hidden, or the chest item counts as wings. On the state shapes it is also null when
     * there is no skin.
     */
    CapeEntry.Equipment inspect(Object layer, Object actor) throws Throwable {
        if ((boolean) invisible.invoke(actor) || (boolean) spectator.invoke(actor)) return null;
        if (abi == Abi.LIVE) {
            // LIVE asks the player whether the CAPE part is shown, fetches the CHEST stack and
            // tests it against the elytra item.
            if (!(boolean) shown.invoke(actor, part)) return null;
            Object stack = chest.invoke(actor, slot);
            if ((boolean) equipmentTest.invoke(stack, wings)) return null;
            // The && short-circuits, so the cloak texture is only read once the cape reports
            // loaded. The second flag is always false on this shape.
            return new CapeEntry.Equipment((boolean) capeLoaded.invoke(actor) && cape.invoke(actor) != null, false);
        }
        if (!(boolean) shown.invoke(actor)) return null;
        Object stack = chest.invoke(actor);
        // Here equipmentTest is hasLayer on the layer itself, taking the chest stack and a layer
        // type. WINGS hides the cape, and HUMANOID sets the second flag of the result.
        if ((boolean) equipmentTest.invoke(layer, stack, wings)) return null;
        Object playerSkin = skin.invoke(actor);
        return playerSkin == null ? null : new CapeEntry.Equipment(cape.invoke(playerSkin) != null,
                (boolean) equipmentTest.invoke(layer, stack, humanoid));
    }

}

/*
 * The skin side of Nick Hider: while the gate is open, the local player's skin getter answers the
 * default skin of the player's UUID instead of the player's own. The hooks sit at the getter's
 * returns (the SKIN_RESULT site hands over the skin and the receiver): the texture location on
 * 1.20.1, the whole player skin later. With forge set, the player info's skin location getter is
 * hooked too, matched to the local player by profile id. A release whose skin members don't
 * resolve gets no skin hooks, and the text masking works alone; members only the Forge hook needs
 * leave out that hook alone.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.UnresolvedSymbolException;

final class NicknameSkin {
    private static final String PLAYER = "net/minecraft/client/player/AbstractClientPlayer";
    private static final String DEFAULT = "net/minecraft/client/resources/DefaultPlayerSkin";
    private static final String INFO = "net/minecraft/client/multiplayer/PlayerInfo";

    private final Supplier<?> player;
    /** The texture key's descriptor, spelled per release as PreviewSkinSource spells it. */
    private final String location;
    private final String getter;
    private final MethodHandle uuid, defaultSkin, defaultLocation, profile, profileId;

    NicknameSkin(String release, MemberBindings members, Supplier<?> player) {
        this.player = player;
        boolean first = release.equals("1.20.1"), middle = release.equals("1.21.4");
        location = "Lnet/minecraft/resources/" + (first || middle ? "ResourceLocation;" : "Identifier;");
        String skin = "Lnet/minecraft/" + (middle ? "client/resources" : "world/entity/player") + "/PlayerSkin;";
        String getter = null;
        MethodHandle uuid = null, defaultSkin = null, defaultLocation = null, profile = null, profileId = null;
        try {
            uuid = members.bind("net/minecraft/world/entity/Entity#getUUID()Ljava/util/UUID;",
                    MemberBindings.Kind.VIRTUAL);
            getter = PLAYER + (first ? "#getSkinTextureLocation()" + location : "#getSkin()" + skin);
            defaultSkin = members.bind(DEFAULT + (first ? "#getDefaultSkin(Ljava/util/UUID;)" + location
                    : "#get(Ljava/util/UUID;)" + skin), MemberBindings.Kind.STATIC);
            members.bind(getter, MemberBindings.Kind.VIRTUAL);
        } catch (UnresolvedSymbolException missing) {
            getter = null;
        }
        // Only the Forge player info hook reads these, so without them that hook alone is left out.
        try {
            defaultLocation = first ? defaultSkin : members.bind(
                    DEFAULT + "#getDefaultSkin(Ljava/util/UUID;)" + location, MemberBindings.Kind.STATIC);
            profile = members.bind(INFO + "#getProfile()Lcom/mojang/authlib/GameProfile;",
                    MemberBindings.Kind.VIRTUAL);
            profileId = members.bind("com/mojang/authlib/GameProfile#getId()Ljava/util/UUID;",
                    MemberBindings.Kind.VIRTUAL);
        } catch (UnresolvedSymbolException missing) {
            defaultLocation = null;
        }
        this.getter = getter;
        this.uuid = uuid;
        this.defaultSkin = defaultSkin;
        this.defaultLocation = defaultLocation;
        this.profile = profile;
        this.profileId = profileId;
    }

    /** Adds the skin hooks, each replacing the local player's skin while gate answers true. */
    void hooks(List<HookSpec> out, BooleanSupplier gate, boolean forge) {
        if (getter == null) return;
        out.add(new HookSpec("nickname-skin", getter, HookSpec.Site.SKIN_RESULT, 1, List.of(), false,
                (events, args) -> {
                    var local = player.get();
                    if (local != null && args[1] == local && gate.getAsBoolean()) {
                        args[0] = MemberBindings.call(defaultSkin, MemberBindings.call(uuid, local));
                    }
                }));
        if (!forge || defaultLocation == null) return;
        out.add(new HookSpec("nickname-skin-info", INFO + "#getSkinLocation()" + location,
                HookSpec.Site.SKIN_RESULT, 1, List.of(), false, (events, args) -> {
                    var local = player.get();
                    if (local == null || args[1] == null || !gate.getAsBoolean()) return;
                    var id = MemberBindings.call(uuid, local);
                    if (Objects.equals(id, MemberBindings.call(profileId, MemberBindings.call(profile, args[1])))) {
                        args[0] = MemberBindings.call(defaultLocation, id);
                    }
                }));
    }
}

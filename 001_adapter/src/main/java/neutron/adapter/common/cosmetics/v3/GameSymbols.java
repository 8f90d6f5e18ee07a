/*
 * The game symbols of the wearables (the submit pipeline of 1.21.11 and 26.x, and the buffered
 * draw of 1.20.1 and 1.21.4), resolved through the NameResolver on the game's class loader. type
 * loads a class, field binds a field read, method an instance method and staticMethod a static
 * one; private members are reached through a private lookup in their owner. EXTRACT is the avatar
 * render-state extraction the outfits are read in, and submitHook the living entity submit whose
 * entry sees each renderer before it draws.
 */
package neutron.adapter.common.cosmetics.v3;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import neutron.spi.NameResolver;

/** Symbols of the wearable draws. */
final class GameSymbols {
    static final String EXTRACT = "net/minecraft/client/renderer/entity/player/AvatarRenderer#extractRenderState("
            + "Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V";
    private final NameResolver names;
    private final ClassLoader game;

    GameSymbols(NameResolver names, ClassLoader game) {
        this.names = names;
        this.game = game;
    }

    /** "a/B" as the descriptor "La/B;". */
    static String ref(String internalName) { return "L" + internalName + ";"; }

    /** The living entity submit; 1.21.11 keeps the camera state outside the level state package. */
    static String submitHook(boolean old) {
        String r = "net/minecraft/client/renderer/";
        return r + "entity/LivingEntityRenderer#submit(" + ref(r + "entity/state/LivingEntityRenderState")
                + ref("com/mojang/blaze3d/vertex/PoseStack") + ref(r + "SubmitNodeCollector")
                + ref(r + "state/" + (old ? "" : "level/") + "CameraRenderState") + ")V";
    }

    /** The runtime internal name of a class symbol. */
    String className(String symbol) { return names.className(symbol); }

    /** The runtime name and descriptor of a member symbol. */
    String name(String symbol) { return names.memberName(symbol); }
    String descriptor(String symbol) { return names.descriptor(symbol); }

    Class<?> type(String symbol) throws ClassNotFoundException { return load(names.className(symbol)); }

    MethodHandle field(String symbol) throws ReflectiveOperationException {
        Class<?> owner = load(names.owner(symbol));
        Class<?> type = MethodType.fromMethodDescriptorString("()" + names.descriptor(symbol), game).returnType();
        return lookup(owner).findGetter(owner, names.memberName(symbol), type);
    }

    MethodHandle staticField(String symbol) throws ReflectiveOperationException {
        Class<?> owner = load(names.owner(symbol));
        Class<?> type = MethodType.fromMethodDescriptorString("()" + names.descriptor(symbol), game).returnType();
        return lookup(owner).findStaticGetter(owner, names.memberName(symbol), type);
    }

    MethodHandle method(String symbol) throws ReflectiveOperationException {
        Class<?> owner = load(names.owner(symbol));
        return lookup(owner).findVirtual(owner, names.memberName(symbol), MethodType.fromMethodDescriptorString(names.descriptor(symbol), game));
    }

    MethodHandle staticMethod(String symbol) throws ReflectiveOperationException {
        Class<?> owner = load(names.owner(symbol));
        return lookup(owner).findStatic(owner, names.memberName(symbol), MethodType.fromMethodDescriptorString(names.descriptor(symbol), game));
    }

    private Class<?> load(String internalName) throws ClassNotFoundException {
        return Class.forName(internalName.replace('/', '.'), false, game);
    }

    private static MethodHandles.Lookup lookup(Class<?> owner) throws IllegalAccessException {
        return MethodHandles.privateLookupIn(owner, MethodHandles.lookup());
    }
}

/*
 * Bridge between the skin layer hooks (SkinLayerHooks) and the bound skin layer source
 * (NativeSkinLayers). NativeSkinLayers binds four callbacks, in the order hand, scope, draw,
 * handScope, while it has a source, and unbinds them when the source goes. Patched renderer code
 * records first-person arm data through hand, asks scope (third person) or handScope (first
 * person) for the scope of one player draw, and passes each model part drawn under a non-null scope
 * to draw, which answers whether the part was drawn as a skin layer mesh instead of the game's
 * cuboids. With nothing bound there is no scope and the game draws everything itself.
 */
package neutron.bridge;

import java.lang.invoke.MethodHandle;

/** Hands skin layer draws to the bound callbacks. */
public final class SkinLayerScope {

    /** hand, scope, draw and handScope, or null when unbound. */
    private static volatile MethodHandle[] callbacks;

    private SkinLayerScope() {
    }

    /** Binds callbacks (hand, scope, draw, handScope) when bound is true; unbinds otherwise. */
    public static void bind(MethodHandle[] callbacks, boolean bound) {
        SkinLayerScope.callbacks = bound ? callbacks : null;
    }

    /** Records the texture and arm part of a first-person arm the renderer is about to draw. */
    public static void hand(Object renderer, Object texture, Object arm) throws Throwable {
        MethodHandle[] current = callbacks;
        if (current != null) current[0].invoke(renderer, texture, arm);
    }

    /** The scope of one player draw with renderType, or null when the game draws it alone. */
    public static Object scope(Object player, Object submit, Object renderType) throws Throwable {
        MethodHandle[] current = callbacks;
        return current == null ? null : current[1].invoke(player, submit, renderType);
    }

    /** Whether part was drawn as a skin layer mesh under scope, so the game skips it. */
    public static boolean draw(Object scope, Object part, Object pose, Object buffer, int light,
            int overlay, int tint) throws Throwable {
        MethodHandle[] current = callbacks;
        return current != null && scope != null
                && (boolean) current[2].invoke(scope, part, pose, buffer, light, overlay, tint);
    }

    /** The scope of a first-person arm draw, or null when the game draws it alone. */
    public static Object handScope(Object renderer, Object skin, Object arm) throws Throwable {
        MethodHandle[] current = callbacks;
        return current == null ? null : current[3].invoke(renderer, skin, arm);
    }
}

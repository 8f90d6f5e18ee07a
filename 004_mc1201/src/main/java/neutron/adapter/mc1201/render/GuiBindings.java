/*
 * Binds every GuiMember through MemberBindings into an EnumMap and adds handles that
 * MemberBindings does not provide. These are a 16-float matrix constructor and three OpenGL
 * integer and capability queries, found by public lookup in classes loaded from the client's class
 * loader. call fetches a member's handle and invokes it with the given arguments. invoke rethrows
 * unchecked failures and wraps checked ones in IllegalStateException. The render classes also use
 * the direct handles pixel, matrix, enabled, integer and integers.
 */
package neutron.adapter.mc1201.render;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collections;
import java.util.EnumMap;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.draw.ThumbnailMipmaps;
import neutron.spi.Host;
import neutron.spi.NameResolver;

final class GuiBindings {
    /**
     * Holds one entry per GuiMember value, filled in the constructor.
     */
    private final EnumMap<GuiMember, MethodHandle> handles = new EnumMap<>(GuiMember.class);
    final ThumbnailMipmaps mipmaps;
    final MethodHandle pixel, matrix, enabled, integer, integers;

    /**
     * Loads org.joml.Matrix4f and GL11 through the client's loader and gives that same loader to
     * ThumbnailMipmaps.
     */
    GuiBindings(Host host, NameResolver names) throws ReflectiveOperationException {
        this(new MemberBindings(host, names), library(host, "org.joml.Matrix4f"),
                library(host, "org.lwjgl.opengl.GL11"), new ThumbnailMipmaps(host.clientClass().getClassLoader()));
    }

    /**
     * Loads the class without initializing it.
     */
    private static Class<?> library(Host host, String name) throws ClassNotFoundException {
        return Class.forName(name, false, host.clientClass().getClassLoader());
    }
    GuiBindings(MemberBindings bindings, Class<?> matrixType, Class<?> gl, ThumbnailMipmaps mipmaps)
            throws ReflectiveOperationException {
        this.mipmaps = mipmaps;
        for (GuiMember member : GuiMember.values())
            handles.put(member, bindings.bind(member.id, member.kind));
        // The pixel member is adapted to an exact (Object, int, int, int)void type so callers can
        // use invokeExact.
        pixel = handles.get(GuiMember.PIXEL).asType(MethodType.methodType(void.class, Object.class,
                int.class, int.class, int.class));
        var lookup = MethodHandles.publicLookup();
        // The constructor takes sixteen float parameters, built as sixteen copies of float.class.
        matrix = lookup.findConstructor(matrixType,
                MethodType.methodType(void.class, Collections.nCopies(16, float.class)));
        enabled = lookup.findStatic(gl, "glIsEnabled", MethodType.methodType(boolean.class, int.class));
        integer = lookup.findStatic(gl, "glGetInteger", MethodType.methodType(int.class, int.class));
        integers = lookup.findStatic(gl, "glGetIntegerv",
                MethodType.methodType(void.class, int.class, int[].class));
    }

    Object call(GuiMember member, Object... args) { return invoke(handles.get(member), args); }
    /**
     * invokeWithArguments adapts boxed and varargs arguments to the handle's type, so callers pass
     * plain values.
     */
    static Object invoke(MethodHandle handle, Object... args) {
        try { return handle.invokeWithArguments(args); }
        catch (Error | RuntimeException failure) { throw failure; }
        catch (Throwable failure) { throw new IllegalStateException("GUI operation failed", failure); }
    }
}

/*
 * The OpenGL world frame history of 26.1, and of 26.2 when its device runs on OpenGL. bind checks
 * the backend first: a device whose backend is not the GL one (Vulkan) gets null, silently on
 * 26.2, where the caller falls back to its own history. The main render target is read from
 * GameRenderer from 26.2 on and from the client before; disconnect takes one flag on 26.1 and two
 * on 26.2. An unresolved symbol or GL entry point is logged and gives null.
 */
package neutron.adapter.common.motionblur;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.spi.Host;

/** World frame history for 26.1 and OpenGL 26.2. */
public final class FrameHistory26 extends ModernFrameHistory {
    private static final String GL_DEVICE = "com.mojang.blaze3d.opengl.GlDevice";

    private FrameHistory26(Host host, MemberBindings members, Object client, Supplier<Object> level,
                           BooleanSupplier inWorld, ClientDispatch dispatch, boolean gameRendererTarget)
            throws ReflectiveOperationException {
        super(host, members, client, level, inWorld, dispatch, gameRendererTarget);
    }

    /** Binds the history and adds its hooks to specs, or returns null when it cannot run here. */
    public static FrameHistory26 bind(Host host, MemberBindings members, Object client, Supplier<Object> level,
                                      BooleanSupplier inWorld, ClientDispatch dispatch, List<HookSpec> specs) {
        boolean later = host.releaseId().equals("26.2");
        try {
            if (!openGl(client.getClass().getClassLoader())) {
                if (!later) host.log(host.releaseId() + " Motion Blur unavailable: the device is not OpenGL");
                return null;
            }
            FrameHistory26 history = new FrameHistory26(host, members, client, level, inWorld, dispatch, later);
            history.hooks(specs, later ? "ZZ" : "Z");
            return history;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError missing) {
            host.log(host.releaseId() + " Motion Blur unavailable", missing);
            return null;
        }
    }

    /** Whether RenderSystem's device is, or is backed by, the OpenGL device. */
    private static boolean openGl(ClassLoader loader) throws ReflectiveOperationException {
        Class<?> renderSystem = Class.forName("com.mojang.blaze3d.systems.RenderSystem", false, loader);
        Object device = renderSystem.getMethod("getDevice").invoke(null);
        if (device.getClass().getName().equals(GL_DEVICE)) return true;
        for (Class<?> type = device.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field backend = type.getDeclaredField("backend");
                backend.setAccessible(true);
                Object value = backend.get(device);
                return value != null && value.getClass().getName().equals(GL_DEVICE);
            } catch (NoSuchFieldException next) {
                // Declared on a superclass, if anywhere.
            }
        }
        return false;
    }
}

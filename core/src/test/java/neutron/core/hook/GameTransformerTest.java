/*
 * GameTransformer's rules, through its install on test fakes of the game classes (net.minecraft.*
 * in the test sources, MCP names): an Instrumentation proxy hands it the fakes' bytes, and the
 * rewritten classes are defined in a loader of their own and run with a Bridge.handler proxy.
 */
package neutron.core.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import neutron.bridge.Bridge;
import neutron.core.mapping.Mappings;
import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.MethodVisitor;
import neutron.shaded.asm.Opcodes;

class GameTransformerTest {
    private final Map<String, Object[]> calls = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final Map<String, byte[]> rewritten = new HashMap<>();

    @AfterEach
    void detach() {
        Bridge.handler = null;
    }

    @Test
    void reportsEachSiteThatDidNotAttach() throws Exception {
        install(net.minecraft.client.Minecraft.class);
        // Keyboard.next attached, Mouse.next (the same handler) did not: that site is still listed.
        String report = log.stream().filter(line -> line.startsWith("hooks installed")).findFirst().orElseThrow();
        assertTrue(report.contains("Bridge.keyboardEvent at org/lwjgl/input/Mouse.next()Z"), report);
    }

    @Test
    void callLevelFailureGoesToOnHookErrorAndTheGameKeepsItsValue() throws Exception {
        Object chat = load(install(net.minecraft.client.gui.GuiNewChat.class)).getConstructor().newInstance();
        chat.getClass().getMethod("drawChat", int.class).invoke(chat, 7);
        assertEquals(7002L, chat.getClass().getField("drawn").get(chat));
        assertEquals("chatView failed", ((Throwable) calls.get("onHookError")[0]).getMessage());
    }

    @Test
    void freelookFrameGetsWhetherTheWindowIsActive() throws Exception {
        Object renderer = load(install(net.minecraft.client.renderer.EntityRenderer.class)).getConstructor()
                .newInstance();
        renderer.getClass().getMethod("updateCameraAndRender", float.class, long.class).invoke(renderer, 1f, 0L);
        assertEquals(true, calls.get("freelookFrame")[0]);
        assertTrue(!calls.containsKey("onHookError"), () -> String.valueOf(calls.get("onHookError")[0]));
    }

    /** Installs the hooks on the fake and the required-site fakes; returns the fake's runtime name. */
    private String install(Class<?> fake) throws Exception {
        Class<?>[] loaded = {net.minecraft.client.Minecraft.class, net.minecraft.client.gui.GuiIngame.class, fake};
        GameTransformer hooks = new GameTransformer(loaded[0], loaded[1], Mappings.detect(loaded[0]), log::add, true);
        List<ClassFileTransformer> added = new ArrayList<>();
        hooks.install((Instrumentation) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Instrumentation.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "addTransformer" -> added.add((ClassFileTransformer) args[0]);
                    case "getAllLoadedClasses" -> loaded;
                    case "isModifiableClass" -> true;
                    case "retransformClasses" -> {
                        for (Class<?> type : (Class<?>[]) args[0]) {
                            String name = type.getName().replace('.', '/');
                            byte[] out = added.get(0).transform(type.getClassLoader(), name, type, null, bytes(name));
                            rewritten.put(name.replace('/', '.'), out);
                        }
                        yield null;
                    }
                    default -> null;
                }));
        Bridge.handler = (Bridge.Handler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Bridge.Handler.class}, (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    if (method.getName().equals("chatView")) {
                        throw new IllegalStateException("chatView failed");
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? false : type.isPrimitive() && type != void.class ? zero(type) : null;
                });
        return fake.getName();
    }

    private static Object zero(Class<?> type) {
        return type == float.class ? 0f : type == long.class ? 0L : type == double.class ? 0d : 0;
    }

    /** The rewritten class, defined with a Display whose window is active. */
    private Class<?> load(String name) throws ClassNotFoundException {
        Map<String, byte[]> own = new HashMap<>(rewritten);
        ClassWriter display = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        display.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "org/lwjgl/opengl/Display", null, "java/lang/Object", null);
        MethodVisitor active = display.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "isActive", "()Z", null, null);
        active.visitInsn(Opcodes.ICONST_1);
        active.visitInsn(Opcodes.IRETURN);
        active.visitMaxs(0, 0);
        own.put("org.lwjgl.opengl.Display", display.toByteArray());
        return new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected synchronized Class<?> loadClass(String type, boolean resolve) throws ClassNotFoundException {
                byte[] bytes = own.get(type);
                Class<?> found = findLoadedClass(type);
                return found != null ? found : bytes != null ? defineClass(type, bytes, 0, bytes.length)
                        : super.loadClass(type, resolve);
            }
        }.loadClass(name);
    }

    private static byte[] bytes(String name) throws Exception {
        try (InputStream in = GameTransformerTest.class.getResourceAsStream("/" + name + ".class")) {
            return in.readAllBytes();
        }
    }
}
